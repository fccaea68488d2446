CREATE TABLE promos (show_id TEXT);
CREATE TABLE repertoire (show_id TEXT);
CREATE TABLE timeplan (id INTEGER PRIMARY KEY AUTOINCREMENT, timeplan_month INTEGER, timeplan_year INTEGER, show_id TEXT);
