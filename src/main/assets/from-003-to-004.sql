CREATE TABLE my_schedule (id INTEGER PRIMARY KEY AUTOINCREMENT, show_id TEXT, schedule_time TEXT, show_title TEXT, show_location TEXT, show_genre TEXT, show_date TEXT);
