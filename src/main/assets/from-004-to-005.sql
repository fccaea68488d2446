ALTER TABLE my_schedule ADD COLUMN show_length TEXT;
