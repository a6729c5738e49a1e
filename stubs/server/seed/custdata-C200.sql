-- Recent orders of C200.
INSERT INTO recentorderhistory (sku, sellingpack, quantity, orderdate, price) VALUES ('50001', 'CASE', 1, (strftime('%s', 'now') - 2 * 86400) * 1000, '42.00');
INSERT INTO recentorderhistory (sku, sellingpack, quantity, orderdate, price) VALUES ('60001', 'CASE', 2, (strftime('%s', 'now') - 9 * 86400) * 1000, '29.60');
