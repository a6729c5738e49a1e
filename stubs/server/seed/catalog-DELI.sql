-- The DELI catalog.
INSERT INTO categories (id, name, parent) VALUES ('DEL', 'Deli', NULL);
INSERT INTO categories (id, name, parent) VALUES ('DEL-MEA', 'Sliced meats', 'DEL');
INSERT INTO categories (id, name, parent) VALUES ('DEL-CHE', 'Cheese', 'DEL');

INSERT INTO items (sku, upc, description, pac, wgt, uom, srp, prc, noi, category, sellingPack, sellingPackIndex, displaySequence, qoh, minQuantity, maxQuantity, orderable, returnable, brand, vendor_id, imageurl)
VALUES ('50001', '045678901235', 'Smoked turkey breast', 2, 8.0, 'LB', 9.99, 42.00, 0, 'DEL-MEA', 'CASE', 0, 1, 12, 1, 10, 1, 0, 'Oakhouse', 'V50', '50001.png');
INSERT INTO items (sku, upc, description, pac, wgt, uom, srp, prc, noi, category, sellingPack, sellingPackIndex, displaySequence, qoh, minQuantity, maxQuantity, orderable, returnable, brand, vendor_id, imageurl)
VALUES ('50002', '045678901242', 'Black forest ham', 2, 9.0, 'LB', 8.49, 38.50, 0, 'DEL-MEA', 'CASE', 0, 2, 9, 1, 10, 1, 0, 'Oakhouse', 'V50', '50002.png');
INSERT INTO items (sku, upc, description, pac, wgt, uom, srp, prc, noi, category, sellingPack, sellingPackIndex, displaySequence, qoh, minQuantity, maxQuantity, orderable, returnable, brand, vendor_id, imageurl)
VALUES ('60001', '056789012346', 'Aged cheddar block', 4, 10.0, 'LB', 7.99, 29.60, 0, 'DEL-CHE', 'CASE', 0, 3, 20, 1, 12, 1, 0, 'Valley', 'V60', '60001.png');

INSERT INTO upcs (upc, sku) VALUES ('045678901235', '50001');
INSERT INTO upcs (upc, sku) VALUES ('045678901242', '50002');
INSERT INTO upcs (upc, sku) VALUES ('056789012346', '60001');
