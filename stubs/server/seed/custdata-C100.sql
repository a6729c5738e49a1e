-- Recent orders of C100; orderdate is epoch milliseconds, here some days before the server starts.
INSERT INTO recentorderhistory (sku, sellingpack, quantity, orderdate, price) VALUES ('10001', 'CASE', 3, (strftime('%s', 'now') - 3 * 86400) * 1000, '19.80');
INSERT INTO recentorderhistory (sku, sellingpack, quantity, orderdate, price) VALUES ('20001', 'CASE', 5, (strftime('%s', 'now') - 3 * 86400) * 1000, '10.40');
INSERT INTO recentorderhistory (sku, sellingpack, quantity, orderdate, price) VALUES ('10001', 'EACH', 6, (strftime('%s', 'now') - 10 * 86400) * 1000, '1.75');
INSERT INTO recentorderhistory (sku, sellingpack, quantity, orderdate, price) VALUES ('30001', 'CASE', 2, (strftime('%s', 'now') - 45 * 86400) * 1000, '22.10');
