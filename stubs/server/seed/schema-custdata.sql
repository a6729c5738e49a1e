-- A customer's order history as the app creates it (query/OrderHistorySchema.createSql).
CREATE TABLE IF NOT EXISTS recentorderhistory(sku         TEXT NOT NULL,sellingpack TEXT NOT NULL,quantity    INT NOT NULL,orderdate   DATE NOT NULL,price       TEXT);
CREATE INDEX IF NOT EXISTS orderdateindex on recentorderhistory(orderdate);
CREATE INDEX IF NOT EXISTS itemindex on recentorderhistory(sku);
