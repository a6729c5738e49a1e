-- A Catalog database as the app creates it (query/CatalogSchema.createSql); the items columns keep
-- their order, the app reads them by position.
CREATE TABLE categories (id TEXT UNIQUE PRIMARY KEY,name TEXT,parent TEXT,FOREIGN KEY (parent) REFERENCES categories(id));
CREATE TABLE items (sku TEXT,upc TEXT,description TEXT,pac NUMERIC,wgt NUMERIC,uom TEXT,srp NUMERIC,prc NUMERIC,noi NUMERIC,dealStart DATE,dealEnd DATE,category TEXT REFERENCES categories(id),sellingPack TEXT DEFAULT 'CASE',sellingPackIndex NUMERIC DEFAULT 0,displaySequence NUMERIC DEFAULT 0,qoh NUMERIC,minQuantity NUMERIC DEFAULT 1,articleextra1 TEXT,articleextra2 TEXT,articleextra3 TEXT,articleextra4 TEXT,assortmentarticleextra1 TEXT,assortmentarticleextra2 TEXT,assortmentarticleextra3 TEXT,assortmentarticleextra4 TEXT,substituteitem TEXT,substitute_reason TEXT,custpriceextra1 TEXT,custpriceextra2 TEXT,custpriceextra3 TEXT,custpriceextra4 TEXT,maxQuantity NUMERIC,orderable INT,returnable INT,brand TEXT,vendor_id TEXT,assortmentarticleextra5 TEXT,assortmentarticleextra6 TEXT,assortmentarticleextra7 TEXT,assortmentarticleextra8 TEXT,assortmentarticleextra9 TEXT,assortmentarticleextra10 TEXT,assortmentarticleextra11 TEXT,assortmentarticleextra12 TEXT,assortmentarticleextra13 TEXT,assortmentarticleextra14 TEXT,assortmentarticleextra15 TEXT,assortmentarticleextra16 TEXT,imageurl TEXT);
CREATE TABLE upcs (upc TEXT NOT NULL,sku TEXT NOT NULL);
CREATE INDEX catindex on categories(id);
CREATE INDEX itemcatindex on items(category);
CREATE INDEX skuindex on items(sku);
CREATE INDEX upcindex on items(upc);
