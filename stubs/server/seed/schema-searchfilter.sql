-- A search filter's item file as the app creates it (dao/impls/SearchFilterDatabase.onCreate).
CREATE TABLE IF NOT EXISTS items(sku               TEXT,sequencenumber    NUMERIC);
