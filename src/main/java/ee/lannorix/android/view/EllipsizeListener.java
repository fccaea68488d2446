/*
 * Callback told when an EllipsizingTextView starts or stops truncating its text.
 */
package ee.lannorix.android.view;

public interface EllipsizeListener {

    void onEllipsizeChanged(boolean ellipsized);

}
