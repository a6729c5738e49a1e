-- Items of search filter 501 ("Weekly specials"), in display order.
INSERT INTO items (sku, sequencenumber) VALUES ('20002', 1);
INSERT INTO items (sku, sequencenumber) VALUES ('10002', 2);
INSERT INTO items (sku, sequencenumber) VALUES ('30002', 3);
