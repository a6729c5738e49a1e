-- The GROCERY catalog. Category ids are hierarchical: a child id starts with "<parent id>-".
INSERT INTO categories (id, name, parent) VALUES ('GRO', 'Grocery', NULL);
INSERT INTO categories (id, name, parent) VALUES ('GRO-SNK', 'Snacks', 'GRO');
INSERT INTO categories (id, name, parent) VALUES ('GRO-BEV', 'Beverages', 'GRO');
INSERT INTO categories (id, name, parent) VALUES ('GRO-CAN', 'Canned goods', 'GRO');

INSERT INTO items (sku, upc, description, pac, wgt, uom, srp, prc, noi, category, sellingPack, sellingPackIndex, displaySequence, qoh, minQuantity, maxQuantity, orderable, returnable, brand, vendor_id, imageurl)
VALUES ('10001', '012345678905', 'Potato chips sea salt 150 g', 12, 1.8, 'EA', 2.49, 19.80, 0, 'GRO-SNK', 'CASE', 0, 1, 40, 1, 50, 1, 1, 'Crispo', 'V10', '10001.png');
INSERT INTO items (sku, upc, description, pac, wgt, uom, srp, prc, noi, category, sellingPack, sellingPackIndex, displaySequence, qoh, minQuantity, maxQuantity, orderable, returnable, brand, vendor_id, imageurl)
VALUES ('10001', '012345678905', 'Potato chips sea salt 150 g', 1, 0.15, 'EA', 2.49, 1.75, 0, 'GRO-SNK', 'EACH', 1, 1, 480, 1, 600, 1, 1, 'Crispo', 'V10', '10001.png');
INSERT INTO items (sku, upc, description, pac, wgt, uom, srp, prc, noi, category, sellingPack, sellingPackIndex, displaySequence, qoh, minQuantity, maxQuantity, orderable, returnable, brand, vendor_id, imageurl)
VALUES ('10002', '012345678912', 'Pretzel twists 300 g', 10, 3.0, 'EA', 3.19, 24.50, 0, 'GRO-SNK', 'CASE', 0, 2, 25, 1, 30, 1, 1, 'Crispo', 'V10', '10002.png');
INSERT INTO items (sku, upc, description, pac, wgt, uom, srp, prc, noi, category, sellingPack, sellingPackIndex, displaySequence, qoh, minQuantity, maxQuantity, orderable, returnable, brand, vendor_id, imageurl)
VALUES ('20001', '023456789011', 'Sparkling water lemon 12 x 355 ml', 2, 8.9, 'EA', 6.99, 10.40, 0, 'GRO-BEV', 'CASE', 0, 3, 60, 1, 80, 1, 1, 'Fizz', 'V20', '20001.png');
INSERT INTO items (sku, upc, description, pac, wgt, uom, srp, prc, noi, category, sellingPack, sellingPackIndex, displaySequence, qoh, minQuantity, maxQuantity, orderable, returnable, brand, vendor_id, imageurl, dealStart, dealEnd)
VALUES ('20002', '023456789028', 'Orange juice 1 l', 6, 6.3, 'EA', 3.49, 15.90, 6, 'GRO-BEV', 'CASE', 0, 4, 35, 2, 40, 1, 0, 'Sunny', 'V20', '20002.png',
        (strftime('%s', 'now') - 7 * 86400) * 1000, (strftime('%s', 'now') + 21 * 86400) * 1000);
INSERT INTO items (sku, upc, description, pac, wgt, uom, srp, prc, noi, category, sellingPack, sellingPackIndex, displaySequence, qoh, minQuantity, maxQuantity, orderable, returnable, brand, vendor_id, imageurl, substituteitem, substitute_reason)
VALUES ('30001', '034567890124', 'Diced tomatoes 400 g', 24, 10.2, 'EA', 1.29, 22.10, 0, 'GRO-CAN', 'CASE', 0, 5, 0, 1, 20, 1, 1, 'Garden', 'V30', '30001.png', '30002', 'Out of stock');
INSERT INTO items (sku, upc, description, pac, wgt, uom, srp, prc, noi, category, sellingPack, sellingPackIndex, displaySequence, qoh, minQuantity, maxQuantity, orderable, returnable, brand, vendor_id, imageurl)
VALUES ('30002', '034567890131', 'Crushed tomatoes 400 g', 24, 10.2, 'EA', 1.35, 23.00, 0, 'GRO-CAN', 'CASE', 0, 6, 55, 1, 20, 1, 1, 'Garden', 'V30', '30002.png');

INSERT INTO upcs (upc, sku) VALUES ('012345678905', '10001');
INSERT INTO upcs (upc, sku) VALUES ('10012345678902', '10001');
INSERT INTO upcs (upc, sku) VALUES ('012345678912', '10002');
INSERT INTO upcs (upc, sku) VALUES ('023456789011', '20001');
INSERT INTO upcs (upc, sku) VALUES ('023456789028', '20002');
INSERT INTO upcs (upc, sku) VALUES ('034567890124', '30001');
INSERT INTO upcs (upc, sku) VALUES ('034567890131', '30002');
