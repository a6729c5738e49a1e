/*
 * Builds, for one database, one DAO of each of ten kinds and registers each under the entity class
 * it handles, so greenDAO's generic session calls can find it. Each DAO gets its own clone of the
 * master's config, with an identity scope of the requested type, so entities cached in one session
 * are not shared with another. clear empties all ten scopes together. The public fields and the
 * getters hand out the same DAO objects.
 */
package net.zensanix.model;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * greenDAO session (written by hand in the form the greenDAO generator gives): one DAO of each
 * kind over the master's database, each with its own copy of the master's DAO configuration.
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session config copies; clear reaches each DAO's identity scope through these.
     */
    private final DaoConfig assortmentListingDaoConfig;
    private final DaoConfig documentInfoDaoConfig;
    private final DaoConfig labelBatchRecordDaoConfig;
    private final DaoConfig labelRecordDaoConfig;
    private final DaoConfig labelFieldRecordDaoConfig;
    private final DaoConfig labelFormatRecordDaoConfig;
    private final DaoConfig receiptFormatRecordDaoConfig;
    private final DaoConfig orderHistoryDetailDaoConfig;
    private final DaoConfig searchFilterDaoConfig;
    private final DaoConfig searchFilterItemDaoConfig;

    /**
     * Public and final, so callers can use a field or its getter interchangeably.
     */
    public final AssortmentListingDao assortmentListingDao;
    public final DocumentInfoDao documentInfoDao;
    public final LabelBatchRecordDao labelBatchRecordDao;
    public final LabelRecordDao labelRecordDao;
    public final LabelFieldRecordDao labelFieldRecordDao;
    public final LabelFormatRecordDao labelFormatRecordDao;
    public final ReceiptFormatRecordDao receiptFormatRecordDao;
    public final OrderHistoryDetailDao orderHistoryDetailDao;
    public final SearchFilterDao searchFilterDao;
    public final SearchFilterItemDao searchFilterItemDao;

    /**
     * daoConfigMap must hold an entry for every DAO class used below. A missing entry makes get
     * return null, and the clone call then throws a NullPointerException.
     */
    public DaoSession(Database db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Each config is cloned first, so the identity scope set up next belongs to this session's
        // copy and not to the master's map entry.
        assortmentListingDaoConfig = daoConfigMap.get(AssortmentListingDao.class).clone();
        assortmentListingDaoConfig.initIdentityScope(type);
        documentInfoDaoConfig = daoConfigMap.get(DocumentInfoDao.class).clone();
        documentInfoDaoConfig.initIdentityScope(type);
        labelBatchRecordDaoConfig = daoConfigMap.get(LabelBatchRecordDao.class).clone();
        labelBatchRecordDaoConfig.initIdentityScope(type);
        labelRecordDaoConfig = daoConfigMap.get(LabelRecordDao.class).clone();
        labelRecordDaoConfig.initIdentityScope(type);
        labelFieldRecordDaoConfig = daoConfigMap.get(LabelFieldRecordDao.class).clone();
        labelFieldRecordDaoConfig.initIdentityScope(type);
        labelFormatRecordDaoConfig = daoConfigMap.get(LabelFormatRecordDao.class).clone();
        labelFormatRecordDaoConfig.initIdentityScope(type);
        receiptFormatRecordDaoConfig = daoConfigMap.get(ReceiptFormatRecordDao.class).clone();
        receiptFormatRecordDaoConfig.initIdentityScope(type);
        orderHistoryDetailDaoConfig = daoConfigMap.get(OrderHistoryDetailDao.class).clone();
        orderHistoryDetailDaoConfig.initIdentityScope(type);
        searchFilterDaoConfig = daoConfigMap.get(SearchFilterDao.class).clone();
        searchFilterDaoConfig.initIdentityScope(type);
        searchFilterItemDaoConfig = daoConfigMap.get(SearchFilterItemDao.class).clone();
        searchFilterItemDaoConfig.initIdentityScope(type);

        // Each DAO is built from the config prepared above, after its identity scope has been set.
        assortmentListingDao = new AssortmentListingDao(assortmentListingDaoConfig, this);
        documentInfoDao = new DocumentInfoDao(documentInfoDaoConfig, this);
        labelBatchRecordDao = new LabelBatchRecordDao(labelBatchRecordDaoConfig, this);
        labelRecordDao = new LabelRecordDao(labelRecordDaoConfig, this);
        labelFieldRecordDao = new LabelFieldRecordDao(labelFieldRecordDaoConfig, this);
        labelFormatRecordDao = new LabelFormatRecordDao(labelFormatRecordDaoConfig, this);
        receiptFormatRecordDao = new ReceiptFormatRecordDao(receiptFormatRecordDaoConfig, this);
        orderHistoryDetailDao = new OrderHistoryDetailDao(orderHistoryDetailDaoConfig, this);
        searchFilterDao = new SearchFilterDao(searchFilterDaoConfig, this);
        searchFilterItemDao = new SearchFilterItemDao(searchFilterItemDaoConfig, this);

        // Registration is by entity class, so class-based session calls go to the DAO listed here.
        // Three entity classes do not match their DAO's name: NamedId goes to labelBatchRecordDao,
        // OrderInfo to orderHistoryDetailDao and NameCount to searchFilterItemDao.
        registerDao(AssortmentListing.class, assortmentListingDao);
        registerDao(DocumentInfo.class, documentInfoDao);
        registerDao(NamedId.class, labelBatchRecordDao);
        registerDao(LabelRecord.class, labelRecordDao);
        registerDao(LabelField.class, labelFieldRecordDao);
        registerDao(LabelFormatRecord.class, labelFormatRecordDao);
        registerDao(ReceiptFormatRecord.class, receiptFormatRecordDao);
        registerDao(OrderInfo.class, orderHistoryDetailDao);
        registerDao(SearchFilter.class, searchFilterDao);
        registerDao(NameCount.class, searchFilterItemDao);
    }

    /**
     * Empties the identity scope of every DAO, so later reads load fresh entities.
     */
    public void clear() {
        // Clears all ten scopes. A DAO left out here would keep returning its cached entities
        // after the others reload from the database.
        assortmentListingDaoConfig.clearIdentityScope();
        documentInfoDaoConfig.clearIdentityScope();
        labelBatchRecordDaoConfig.clearIdentityScope();
        labelRecordDaoConfig.clearIdentityScope();
        labelFieldRecordDaoConfig.clearIdentityScope();
        labelFormatRecordDaoConfig.clearIdentityScope();
        receiptFormatRecordDaoConfig.clearIdentityScope();
        orderHistoryDetailDaoConfig.clearIdentityScope();
        searchFilterDaoConfig.clearIdentityScope();
        searchFilterItemDaoConfig.clearIdentityScope();
    }

    /**
     * The getters return the same instances as the public fields.
     */
    public AssortmentListingDao getAssortmentListingDao() {
        return assortmentListingDao;
    }

    public DocumentInfoDao getDocumentInfoDao() {
        return documentInfoDao;
    }

    public LabelBatchRecordDao getLabelBatchRecordDao() {
        return labelBatchRecordDao;
    }

    public LabelRecordDao getLabelRecordDao() {
        return labelRecordDao;
    }

    public LabelFieldRecordDao getLabelFieldRecordDao() {
        return labelFieldRecordDao;
    }

    public LabelFormatRecordDao getLabelFormatRecordDao() {
        return labelFormatRecordDao;
    }

    public ReceiptFormatRecordDao getReceiptFormatRecordDao() {
        return receiptFormatRecordDao;
    }

    public OrderHistoryDetailDao getOrderHistoryDetailDao() {
        return orderHistoryDetailDao;
    }

    public SearchFilterDao getSearchFilterDao() {
        return searchFilterDao;
    }

    public SearchFilterItemDao getSearchFilterItemDao() {
        return searchFilterItemDao;
    }
}
