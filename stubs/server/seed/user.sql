-- Customers, which catalog (assortment) each one orders from per order type, and search filters.
INSERT INTO customers (CustID, Name, assortment, extra1, contactname, address1, city, stateabbrev, zipcode, phonenumber, paymentterms, credithold, creditlimit, substitutionenabled, email, surchargethreshold, surchargeamount, discountthreshold, discountamount)
VALUES ('C100', 'Corner Market', 'GROCERY', 'Route 1', 'Ana Ruiz', '12 Main Street', 'Springfield', 'IL', '62701', '555-0110', 'Net 30', 'N', '5000', 1, 'ana@cornermarket.example', 100, 15, 1000, 2.5);
INSERT INTO customers (CustID, Name, assortment, extra1, contactname, address1, city, stateabbrev, zipcode, phonenumber, paymentterms, credithold, creditlimit, substitutionenabled, email, surchargethreshold, surchargeamount, discountthreshold, discountamount)
VALUES ('C200', 'Hilltop Deli', 'DELI', 'Route 2', 'Ben Okafor', '4 Hill Road', 'Shelbyville', 'IL', '62565', '555-0120', 'COD', 'N', '1500', 0, 'ben@hilltopdeli.example', 0, 0, 0, 0);
INSERT INTO customers (CustID, Name, assortment, extra1, contactname, address1, city, stateabbrev, zipcode, phonenumber, paymentterms, credithold, creditlimit, substitutionenabled, email, surchargethreshold, surchargeamount, discountthreshold, discountamount)
VALUES ('C300', 'Lakeside Grocers', 'GROCERY', 'Route 1', 'Chen Li', '88 Shore Drive', 'Lakeview', 'IL', '60601', '555-0130', 'Net 15', 'N', '8000', 1, 'chen@lakeside.example', 0, 0, 2000, 3);

INSERT INTO assortment_listing (CustID, OrderType, assortment) VALUES ('C100', 'Order', 'GROCERY');
INSERT INTO assortment_listing (CustID, OrderType, assortment) VALUES ('C200', 'Order', 'DELI');
INSERT INTO assortment_listing (CustID, OrderType, assortment) VALUES ('C300', 'Order', 'GROCERY');

INSERT INTO searchfilters (CustID, TemplateName, TemplateID) VALUES ('C100', 'Weekly specials', 501);
INSERT INTO searchfilters (CustID, TemplateName, TemplateID) VALUES ('C300', 'Weekly specials', 501);
