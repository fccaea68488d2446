CREATE TABLE shows (show_id TEXT PRIMARY KEY, title TEXT, intro TEXT, summary TEXT, genre TEXT, genre_id INTEGER);
CREATE TABLE genres (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT);
CREATE TABLE images (show_id TEXT, image_type INTEGER, image_server TEXT, image_local TEXT);
CREATE TABLE showdetails (show_id TEXT, show_detail_key TEXT, show_detail_value TEXT);
CREATE TABLE showtimes (id INTEGER PRIMARY KEY AUTOINCREMENT, show_id TEXT, show_time INTEGER, show_location TEXT);
CREATE TABLE buylinks (showtime_id INTEGER, buylink_name TEXT, buylink_link TEXT);
