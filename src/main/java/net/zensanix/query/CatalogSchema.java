package net.zensanix.query;

/**
 * This class defines the table schemas for all of the catalog tables. These
 * statements are run at the creation of the database using the information
 * stored here.
 */
public final class CatalogSchema {

    // SQL statements to create the table schema for this catalog.
    public static final String[] createSql = new String[]{
            // CATALOG DATABASE CATEGORIES
            "CREATE TABLE categories (" +
                    "id TEXT UNIQUE PRIMARY KEY," +
                    "name TEXT," +
                    "parent TEXT," +
                    "FOREIGN KEY (parent) REFERENCES categories(id))",
//  CATALOG DATABASE ITEMS
            "CREATE TABLE items (" +
                    // 0. Catalog Item SKU ID
                    "sku TEXT," +
                    // 1. Catalog Item UPC
                    "upc TEXT," +
                    // 2. Catalog Item Description
                    "description TEXT," +
                    // 3. Catalog Item Pack Size
                    "pac NUMERIC," +
                    // 4. Catalog Item Weight
                    "wgt NUMERIC," +
                    // 5. Catalog Item Unit of Measure
                    "uom TEXT," +
                    // 6. Catalog Item SRP
                    "srp NUMERIC," +
                    // 7. Catalog Item Case Price
                    "prc NUMERIC," +
                    // 8. Catalog Item NOI
                    "noi NUMERIC," +
                    // 9. Catalog Item Deal Date Start
                    "dealStart DATE," +
                    // 10. Catalog Item Deal Date End
                    "dealEnd DATE," +
                    // 11. Catalog Item Category
                    "category TEXT REFERENCES categories(id)," +
                    // 12. Catalog Item Ordering Pack Size Type
                    "sellingPack TEXT DEFAULT 'CASE'," +
                    // 13. Catalog Item Ordering Pack Size Position
                    "sellingPackIndex NUMERIC DEFAULT 0,"+
                    // 14. Display Sequence
                    "displaySequence NUMERIC DEFAULT 0,"+
                    // 15. Quantity On Hand
                    "qoh NUMERIC," +
                    // 16. Minimum Quantity
                    "minQuantity NUMERIC DEFAULT 1," +
                    // 17. Article Extra Field 1
                    "articleextra1 TEXT," +
                    // 18. Article Extra Field 2
                    "articleextra2 TEXT," +
                    // 19. Article Extra Field 3
                    "articleextra3 TEXT," +
                    // 20. Article Extra Field 4
                    "articleextra4 TEXT," +
                    // 21. Assortment Article Extra Field 1
                    "assortmentarticleextra1 TEXT," +
                    // 22. Assortment Article Extra Field 2
                    "assortmentarticleextra2 TEXT," +
                    // 23. Assortment Article Extra Field 3
                    "assortmentarticleextra3 TEXT," +
                    // 24. Assortment Article Extra Field 4
                    "assortmentarticleextra4 TEXT," +
                    // 25. Substitute Item
                    "substituteitem TEXT," +
                    // 26. Substitute Reason
                    "substitute_reason TEXT," +
                    // 27. Customer Price Extra Field 1
                    "custpriceextra1 TEXT," +
                    // 28. Customer Price Extra Field 2
                    "custpriceextra2 TEXT," +
                    // 29. Customer Price Extra Field 3
                    "custpriceextra3 TEXT," +
                    // 30. Customer Price Extra Field 4
                    "custpriceextra4 TEXT," +
                    // 31. Maximum Quantity Allowed
                    "maxQuantity NUMERIC," +
                    // 32. Orderable Status
                    "orderable INT," +
                    // 33. Returnable
                    "returnable INT," +
                    // 34. Brand
                    "brand TEXT," +
                    // 35. Vendor I.D.
                    "vendor_id TEXT," +
                    // 36. Assortment Article Extra Field 5
                    "assortmentarticleextra5 TEXT," +
                    // 37. Assortment Article Extra Field 6
                    "assortmentarticleextra6 TEXT," +
                    // 38. Assortment Article Extra Field 7
                    "assortmentarticleextra7 TEXT," +
                    // 39. Assortment Article Extra Field 8
                    "assortmentarticleextra8 TEXT," +
                    // 40. Assortment Article Extra Field 9
                    "assortmentarticleextra9 TEXT," +
                    // 41. Assortment Article Extra Field 10
                    "assortmentarticleextra10 TEXT," +
                    // 42. Assortment Article Extra Field 11
                    "assortmentarticleextra11 TEXT," +
                    // 43. Assortment Article Extra Field 12
                    "assortmentarticleextra12 TEXT," +
                    // 44. Assortment Article Extra Field 13
                    "assortmentarticleextra13 TEXT," +
                    // 45. Assortment Article Extra Field 14
                    "assortmentarticleextra14 TEXT," +
                    // 46. Assortment Article Extra Field 15
                    "assortmentarticleextra15 TEXT," +
                    // 47. Assortment Article Extra Field 16
                    "assortmentarticleextra16 TEXT," +
                    // 48. Image URL
                    "imageurl TEXT)",
//  CATALOG DATABASE UPC-SKU TABLE
            "CREATE TABLE upcs (upc TEXT NOT NULL,sku TEXT NOT NULL)",
//  CATALOG DATABASE INDEXES
            "CREATE INDEX catindex on categories(id)",
            "CREATE INDEX itemcatindex on items(category)",
            "CREATE INDEX skuindex on items(sku)",
            "CREATE INDEX upcindex on items(upc)"

    };

    /**
     * SQL statements to add the custom columns to the database in the case of
     * an upgrade.
     */
    public static final String[] addArticleExtrasSql = {
            "ALTER TABLE items ADD COLUMN articleextra1 TEXT",
            "ALTER TABLE items ADD COLUMN articleextra2 TEXT",
            "ALTER TABLE items ADD COLUMN articleextra3 TEXT",
            "ALTER TABLE items ADD COLUMN articleextra4 TEXT",
            "ALTER TABLE items ADD COLUMN assortmentarticleextra1 TEXT",
            "ALTER TABLE items ADD COLUMN assortmentarticleextra2 TEXT",
            "ALTER TABLE items ADD COLUMN assortmentarticleextra3 TEXT",
            "ALTER TABLE items ADD COLUMN assortmentarticleextra4 TEXT"
    };

    /**
     * SQL statements to add the custom columns to the database in the case of
     * an upgrade.
     */
    public static final String[] addCustPriceSql = {
            "ALTER TABLE items ADD COLUMN custpriceextra1",
            "ALTER TABLE items ADD COLUMN custpriceextra2",
            "ALTER TABLE items ADD COLUMN custpriceextra3",
            "ALTER TABLE items ADD COLUMN custpriceextra4"
    };

    /**
     * SQL statements to add the columns necessary for filtering the items in
     * a catalog based on ordering capabilities.
     */
    public static final String[] addOrderingSql = {
            "ALTER TABLE items ADD COLUMN orderable INT",
            "ALTER TABLE items ADD COLUMN returnable INT",
            "ALTER TABLE items ADD COLUMN brand TEXT",
            "ALTER TABLE items ADD COLUMN vendor_id TEXT"
    };

    /**
     * SQL statements to add the assortment extra columns to the database.
     */
    public static final String[] addAssortmentSql= {
            "ALTER TABLE items ADD COLUMN assortmentarticleextra5 TEXT",
            "ALTER TABLE items ADD COLUMN assortmentarticleextra6 TEXT",
            "ALTER TABLE items ADD COLUMN assortmentarticleextra7 TEXT",
            "ALTER TABLE items ADD COLUMN assortmentarticleextra8 TEXT",
            "ALTER TABLE items ADD COLUMN assortmentarticleextra9 TEXT",
            "ALTER TABLE items ADD COLUMN assortmentarticleextra10 TEXT",
            "ALTER TABLE items ADD COLUMN assortmentarticleextra11 TEXT",
            "ALTER TABLE items ADD COLUMN assortmentarticleextra12 TEXT",
            "ALTER TABLE items ADD COLUMN assortmentarticleextra13 TEXT",
            "ALTER TABLE items ADD COLUMN assortmentarticleextra14 TEXT",
            "ALTER TABLE items ADD COLUMN assortmentarticleextra15 TEXT",
            "ALTER TABLE items ADD COLUMN assortmentarticleextra16 TEXT"
    };

    /** The columns of the 'items' table */
    public static final class ItemColumns {
        public static final String[] columnNames = new String[]{
                "sku","upc","description","pac","wgt","uom","srp","prc","noi",
                "dealStart","dealEnd","category","sellingPack","sellingPackIndex",
                "displaySequence","qoh", "minQuantity", "maxQuantity",
                "articleextra1", "articleextra2", "articleextra3","articleextra4",
                "assortmentarticleextra1", "assortmentarticleextra2",
                "assortmentarticleextra3", "assortmentarticleextra4" ,
                "substituteitem","substitute_reason","custpriceextra1",
                "custpriceextra2", "custpriceextra3", "custpriceextra4",
                "imageurl"};
    }
}
