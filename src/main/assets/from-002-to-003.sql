ALTER TABLE shows ADD COLUMN videolinks TEXT;
ALTER TABLE shows ADD COLUMN play_length TEXT;
