/*
 * Declares the app's settings as abstract accessors and adds default methods that forward to them
 * under other names. Most defaults return their target's result unchanged. Three change it in one
 * step: getBaseUrl drops one closing slash, getImagePrefix appends an underscore, and
 * getPriceCodes turns an empty list into null. Many accessors take an order type string, so one
 * setting can differ per order type. Implementations supply the abstract methods; an
 * implementation that overrides an alias makes it differ from the accessor it otherwise mirrors.
 */
package net.zensanix.repo;

import android.util.Pair;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.zensanix.catalog.CustomSum;
import net.zensanix.catalog.ExtendedExtraField;
import net.zensanix.catalog.ExtraField;
import net.zensanix.catalog.FieldAlertInformation;
import net.zensanix.catalog.ItemFlagConfig;
import net.zensanix.catalog.RecentlyOrderedAlertSetting;
import net.zensanix.catalog.SellingMode;
import net.zensanix.connection.profile.ConnectionProfile;
import net.zensanix.enums.DownloadMode;
import net.zensanix.model.Customer;
import net.zensanix.model.batch.LabelFormat;
import net.zensanix.options.ServerClientSetting;
import n25c.net.printing.domain.factory.PrinterType;

import org.json.JSONObject;

public interface AppSettings {
    /**
     * getMaxQuantity passes its argument here as the order type, so both names share one result.
     */
    int getItemLimit(String orderType);

    /**
     * isContinuousScanning, isContinuousScanEnabled and isSoftScanEnabled all return this value,
     * so changing it changes all three.
     */
    boolean isDefaultConscanEnabled();

    /**
     * getOrderColor forwards its order type here and returns the same int.
     */
    int getHeaderColor(String orderType);

    boolean isImagesEnabled();

    /**
     * getReceiptFormatName returns this filename for the same order type.
     */
    String getPrintFormatFilename(String orderType);

    /**
     * Paired with setCellularDataReminderDismissed; no default method wraps either of them.
     */
    boolean isCellularDataReminderDismissed();

    boolean isPriceOverrideAllowed();

    String getSinglePickUnit(String orderType);

    /**
     * getCustomSum forwards the order type here unchanged.
     */
    CustomSum getCustomSumConfig(String orderType);

    /**
     * Read through getScannerType and getConnectionProfile and written through setScannerType and
     * setConnectionProfile, so all four aliases act on this one setting.
     */
    ConnectionProfile getBluetoothScannerModule();

    /**
     * getExpiryDays returns this number unchanged.
     */
    int getForcedCatalogUpdateDays();

    /**
     * getConnectTimeout, getReadTimeout and getWriteTimeout return these three values unchanged,
     * without converting units.
     */
    int getNetConnectTimeoutSeconds();

    int getNetWriteTimeoutSeconds();

    /**
     * getSymbology, getPreamble, getPostamble, getLeadingZeros and getTrailingZeros forward to
     * these five getters. Each of those aliases has a matching setter alias further down.
     */
    String getDefaultSymbology();

    String getDefaultPreamble();

    String getDefaultPostamble();

    String getDefaultDropLeading();

    String getDefaultDropTrailing();

    String getResetPassword();

    /**
     * getTrackingId returns this name unchanged, and getImagePrefix appends an underscore to it.
     */
    String getServerSimpleName();

    String getServerName();

    /**
     * hasLoginDetails and isLoggedIn both return this flag.
     */
    boolean isAuthenticated();

    List<String> getPrintFormatFilenames();

    /**
     * getLoginUrl and getBaseUrl read getFullServerUrl, not this method.
     */
    String getServerUrl();

    String getFullServerUrl();

    /**
     * getUsername and getAccount return this value; setLoginUsername has no alias.
     */
    String getLoginUsername();

    /**
     * getPassword and getAuthToken return this value, and updatePassword writes through
     * setLoginPassword.
     */
    String getLoginPassword();

    /**
     * getSortFields and getDefaultSortColumn both return this string.
     */
    String getCatalogItemsOrderBy();

    String getAutoconnectNamePattern();

    /**
     * getDisclaimer and disclaimer return this message; the sent and saved messages below have one
     * alias each.
     */
    String getMainMessage();

    String getSavedOrderMessage();

    /**
     * Generic keyed read that falls back to the given default; putIntPref is the matching writer.
     * No default method wraps either one.
     */
    int getIntPref(String key, int defaultValue);

    /**
     * formatLabel passes the barcode and symbology here in the same order.
     */
    String applyScannerRules(String barcode, String symbology);

    String formatRelativeTime(Date date);

    /**
     * filterFormats and loadFormats both pass their list here and return this method's result.
     */
    ArrayList<LabelFormat> filterTemplatesByExtension(ArrayList<LabelFormat> formats);

    /**
     * Six default methods return this same Customer, and setCustomer writes through
     * setSelectedCustomer.
     */
    Customer getSelectedCustomer();

    void setPrinterTcpPort(int port);

    /**
     * Takes a boxed Boolean. setContinuousScanning reaches it with an autoboxed primitive.
     */
    void setDefaultConscan(Boolean value);

    void setDefaultSymbology(String symbology);

    void setBluetoothScannerModule(ConnectionProfile profile);

    void setSelectedCustomer(Customer customer);

    /**
     * load and loadFromJson both hand their JSONObject to this method.
     */
    void importPreferences(JSONObject jsonPrefs);

    void setCellularDataReminderDismissed(boolean value);

    void resetPreferences(boolean retainServerUrl, boolean retainLoginCredentials);

    boolean isValidServerConfig(String serverUrl, String username, String password);

    boolean getBoolPref(String key, boolean defaultValue);

    List<Pair<String, String>> getCustomerInfoFields();

    /**
     * getOrderType() with no argument returns this list. The overload that takes a String returns
     * a SellingMode instead.
     */
    List<String> getOrderTypes();

    List<String> getSearchFields();

    String getSentOrderMessage();

    String getSupportEmail();

    /**
     * getDisplaySettings and getSelectQuantitySetting return this object, and setSelectQuantity
     * writes through setSelectAllOnFocusQuantity.
     */
    ServerClientSetting<Boolean> getSelectAllOnFocusQuantity();

    boolean wasLastUpdateSuccessful();

    int getNetReadTimeoutSeconds();

    /**
     * isKeepScreenOn and keepScreenOn both return this flag.
     */
    boolean isPreventSleepInOrderEdit();

    /**
     * isRecentlyOrderedEnabled and getItemAlertSettings return this object. Despite its prefix,
     * isRecentlyOrderedEnabled yields a RecentlyOrderedAlertSetting, not a boolean.
     */
    RecentlyOrderedAlertSetting getRecentlyOrderedAlert();

    String getSupportPhone();

    boolean isInvertSpeedEntryEdit();

    boolean isUpcLookupDisabled();

    String getCustomerAlias();

    /**
     * Each header label getter has one or more aliases further down, ending in Label or Title,
     * that return the same text.
     */
    String getCustomerHeaderLabel();

    /**
     * getItemFlagConfigs, getFlagConfigs and getFlagConfiguration all return this list.
     */
    List<ItemFlagConfig> getCustomFlags();

    boolean isAlertOnMultipleUom();

    /**
     * clearServerUrl, markAuthenticated and clearAppSettings are separate methods; each
     * implementation decides what it clears or records.
     */
    void clearServerUrl();

    String getOrderTypeHeaderLabel();

    /**
     * getPort returns this value, and setPort writes through setPrinterTcpPort.
     */
    int getPrinterTcpPort();

    boolean isForceInitialQtyZero();

    boolean isPrintingEnabled();

    /**
     * Three default methods return this format. The setter takes a filename rather than a
     * LabelFormat, and setSelectedFormatName passes that filename through.
     */
    LabelFormat getSelectedLabelFormat();

    boolean isDocumentsEnabled();

    boolean isPricingHidden();

    DownloadMode getDownloadMode();

    ArrayList<String> getUpcTypes();

    boolean isForceQtyToMinimumOnPackChange();

    /**
     * isSpeedPrintMode and isAutoPrint return this flag, and setSpeedPrintMode writes through
     * setSpeedPrintEnabled.
     */
    boolean isSpeedPrintEnabled();

    boolean isAppUpdateFromServerAllowed();

    boolean isExtraItemInfoDisplayed();

    boolean isDownloadDocumentsSeparately();

    boolean isCustomDownloadsAllowed();

    /**
     * getFieldExtras and getExtraFields return this list, and getExtendedExtraFields returns the
     * extended list below.
     */
    List<ExtraField> getItemCellFields();

    List<ExtendedExtraField> getExtendedItemCellFields();

    boolean isEltaliaUpce1Enabled();

    /**
     * isForceInteraction and isScanAutoAdd read this value. isForceInteractionMandated reads
     * hasForceInteractionSetting, which is a separate accessor.
     */
    boolean isForceInteractionOnScan();

    List<Pair<String, String>> getCustomerAlternateInfoFields();

    List<Pair<String, String>> getCustomerInOrderInfoFields();

    String getNameHeaderLabel();

    String getStringPref(String key, String defaultValue);

    void setSelectAllOnFocusQuantity(Boolean value);

    void setDefaultPreamble(String preamble);

    void putIntPref(String key, int value);

    /**
     * setSettingsLoaded passes its flag straight to this method.
     */
    void recordUpdateResult(boolean wasSuccessful);

    String getPoHeaderLabel();

    /**
     * getFieldAlertInformation passes both arguments here in the same order.
     */
    FieldAlertInformation getAlertMessages(String orderType, String fieldName);

    void setDefaultPostamble(String postamble);

    void setSpeedPrintEnabled(boolean value);

    String getCommentHeaderLabel();

    void setDefaultDropLeading(String value);

    void setExtraItemInfoDisplayed(boolean value);

    String getLineCountHeaderLabel();

    void setDefaultDropTrailing(String value);

    void setForceInteractionOnScan(boolean force);

    String getPieceCountHeaderLabel();

    boolean isRequestsSignOff(String orderType);

    String getSkuPrefix(String orderType);

    boolean hasForceInteractionSetting();

    /**
     * isDeliveryDateEnabled and isDeliveryDateShown both forward here with the same order type.
     */
    boolean showDeliveryDate(String orderType);

    /**
     * getOrderHistoryDays returns whatever array this returns, without copying it.
     */
    int[] getRecentlyOrderedDays();

    int getSoftQuantityWarningAmount();

    void setServerProtocol(String serverProtocol);

    /**
     * getMaxPrice returns this double unchanged.
     */
    double getPriceOverrideMax();

    void setServerUrl(String serverUrl);

    void setLoginUsername(String s);

    boolean isSoftQuantityWarningEnabled();

    List<String> getCustomAlertOrderTypes();

    void setLoginPassword(String loginPassword);

    int getSinglePickCopyFromIndex(String orderType);

    List<PrinterType> getSupportedPrinters();

    String getApproxCostHeaderLabel();

    /**
     * Three aliases return this list as is. getPriceCodes calls isEmpty on it, so on that path
     * this method must return a list, not null.
     */
    List<String> getReasonCodes(String orderType);

    String getSubstituteReason(String orderType);

    boolean getShouldOverwriteExistingQuantity();

    /**
     * Boxed, so it may be null. getMinQuantity and getDefaultQuantity pass it on still boxed, and
     * unboxing a null result into an int throws NullPointerException.
     */
    Integer getOverrideMoq(String orderType);

    String getConfirmationHeaderLabel();

    String getDeliveryDateHeaderLabel();

    /**
     * getSellingMode and getOrderType(String) both return this mode.
     */
    SellingMode getEntryMode(String orderType);

    String getLastExecutedVersion();

    String getFieldFormula(String fieldName);

    void markAuthenticated();

    boolean isSkipUpcLookup(String symbology);

    String getCustomAlertFieldName();

    void setLastExecutedVersion(String version);

    void setSelectedLabelFormat(String filename);

    boolean shouldSortByHistory();

    String getCustomAlertFieldValue();

    String getFieldDisplayFormat(String fieldName);

    /**
     * clear and clearSettings both call this method.
     */
    void clearAppSettings();

    boolean isSubstitutionEnabled(String orderType);

    int getSinglePickCopyToIndex(String orderType);

    String getDoNotSearchCategory();

    /**
     * Four aliases return this list for the same order type.
     */
    List<String> getAlertFields(String orderType);

    boolean shouldSearchSkuVariationWithDot();

    /**
     * getLastUpdateDate, getLastDownloadDate and getLastUpdated all return this Date.
     */
    Date getLastUpdateTime();

    List<String> getCopySqliteFields(String orderType);

    /* The names callers use for the settings above */

    default String getUsername() { return getLoginUsername(); }
    default String getAccount() { return getLoginUsername(); }
    default String getPassword() { return getLoginPassword(); }
    default String getAuthToken() { return getLoginPassword(); }
    default void updatePassword(String password) { setLoginPassword(password); }
    default String getLoginUrl() { return getFullServerUrl(); }
    /** The full server url without its closing slash, so paths are appended as "/name". */
    default String getBaseUrl() {
        // A null full url makes endsWith throw NullPointerException, and an empty url comes back
        // empty.
        String url = getFullServerUrl();
        // Only one closing slash is removed: "abc/" gives "abc", while "abc//" gives "abc/".
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }
    default String getServer() { return getServerName(); }
    default String getTrackingId() { return getServerSimpleName(); }
    /**
     * String concatenation turns a null simple name into the text null before the underscore.
     */
    default String getImagePrefix() { return getServerSimpleName() + "_"; }
    default boolean hasLoginDetails() { return isAuthenticated(); }
    default boolean isLoggedIn() { return isAuthenticated(); }
    default int getConnectTimeout() { return getNetConnectTimeoutSeconds(); }
    default int getReadTimeout() { return getNetReadTimeoutSeconds(); }
    default int getWriteTimeout() { return getNetWriteTimeoutSeconds(); }
    default String getAppVersion() { return getLastExecutedVersion(); }
    default boolean isUpdateEnabled() { return isAppUpdateFromServerAllowed(); }

    /**
     * Both names clear through the same call, so they stay identical unless an implementation
     * overrides one of them.
     */
    default void clear() { clearAppSettings(); }
    default void clearSettings() { clearAppSettings(); }
    default void load(JSONObject json) { importPreferences(json); }
    default void loadFromJson(JSONObject json) { importPreferences(json); }
    default void setSettingsLoaded(boolean loaded) { recordUpdateResult(loaded); }
    default Date getLastUpdateDate() { return getLastUpdateTime(); }
    default Date getLastDownloadDate() { return getLastUpdateTime(); }
    default Date getLastUpdated() { return getLastUpdateTime(); }
    default String formatDate(Date date) { return formatRelativeTime(date); }
    /**
     * The no-argument form returns the order type list; the String overload further down returns a
     * SellingMode.
     */
    default List<String> getOrderType() { return getOrderTypes(); }
    default int getExpiryDays() { return getForcedCatalogUpdateDays(); }
    default boolean isDownloadModeSelectable() { return isCustomDownloadsAllowed(); }
    default boolean isDocumentDownloadEnabled() { return isDownloadDocumentsSeparately(); }

    /**
     * setCustomer is the only writer in this group; every getter here returns
     * getSelectedCustomer's object.
     */
    default Customer getCustomer() { return getSelectedCustomer(); }
    default void setCustomer(Customer customer) { setSelectedCustomer(customer); }
    default Customer getDefaultCustomer() { return getSelectedCustomer(); }
    default Customer getCustomerId() { return getSelectedCustomer(); }
    default Customer getCatalogName() { return getSelectedCustomer(); }
    default Customer catalogName() { return getSelectedCustomer(); }
    default Customer getDefaultBatchSettings() { return getSelectedCustomer(); }

    default LabelFormat getSelectedFormat() { return getSelectedLabelFormat(); }
    default LabelFormat getLabelFormat() { return getSelectedLabelFormat(); }
    default LabelFormat nextLabelId() { return getSelectedLabelFormat(); }
    default void setSelectedFormatName(String filename) { setSelectedLabelFormat(filename); }
    default ArrayList<LabelFormat> filterFormats(ArrayList<LabelFormat> formats) { return filterTemplatesByExtension(formats); }
    default ArrayList<LabelFormat> loadFormats(ArrayList<LabelFormat> formats) { return filterTemplatesByExtension(formats); }
    default boolean isSpeedPrintMode() { return isSpeedPrintEnabled(); }
    default boolean isAutoPrint() { return isSpeedPrintEnabled(); }
    default void setSpeedPrintMode(boolean value) { setSpeedPrintEnabled(value); }
    default boolean isScanningEnabled() { return isPrintingEnabled(); }
    default boolean isReceiptPrintingEnabled() { return isPrintingEnabled(); }
    default String getReceiptFormatName(String orderType) { return getPrintFormatFilename(orderType); }
    default int getPort() { return getPrinterTcpPort(); }
    default void setPort(int port) { setPrinterTcpPort(port); }
    default List<PrinterType> getSupportedPrinterTypes() { return getSupportedPrinters(); }

    /**
     * Each getter and setter pair here forwards to one default scanner accessor without changing
     * the value.
     */
    default String getSymbology() { return getDefaultSymbology(); }
    default void setSymbology(String symbology) { setDefaultSymbology(symbology); }
    default String getLeadingZeros() { return getDefaultDropLeading(); }
    default void setLeadingZeros(String value) { setDefaultDropLeading(value); }
    default String getTrailingZeros() { return getDefaultDropTrailing(); }
    default void setTrailingZeros(String value) { setDefaultDropTrailing(value); }
    default String getPreamble() { return getDefaultPreamble(); }
    default void setPreamble(String preamble) { setDefaultPreamble(preamble); }
    default String getPostamble() { return getDefaultPostamble(); }
    default void setPostamble(String postamble) { setDefaultPostamble(postamble); }
    default boolean isContinuousScanning() { return isDefaultConscanEnabled(); }
    default boolean isContinuousScanEnabled() { return isDefaultConscanEnabled(); }
    default boolean isSoftScanEnabled() { return isDefaultConscanEnabled(); }
    /**
     * Takes a primitive boolean, so setDefaultConscan always receives a non-null Boolean on this
     * path.
     */
    default void setContinuousScanning(boolean value) { setDefaultConscan(value); }
    /**
     * This one reads whether the setting exists; the next two read its value.
     */
    default boolean isForceInteractionMandated() { return hasForceInteractionSetting(); }
    default boolean isForceInteraction() { return isForceInteractionOnScan(); }
    default boolean isScanAutoAdd() { return isForceInteractionOnScan(); }
    default void setForceInteraction(boolean force) { setForceInteractionOnScan(force); }
    default ConnectionProfile getScannerType() { return getBluetoothScannerModule(); }
    default ConnectionProfile getConnectionProfile() { return getBluetoothScannerModule(); }
    default void setScannerType(ConnectionProfile profile) { setBluetoothScannerModule(profile); }
    default void setConnectionProfile(ConnectionProfile profile) { setBluetoothScannerModule(profile); }
    default String getScannerNamePattern() { return getAutoconnectNamePattern(); }
    default boolean isEltaLiaExtraDecoderEnabled() { return isEltaliaUpce1Enabled(); }
    default String formatLabel(String barcode, String symbology) { return applyScannerRules(barcode, symbology); }
    default boolean isPrintAfterScan() { return isAlertOnMultipleUom(); }
    default boolean isEntryTrackingEnabled() { return isAlertOnMultipleUom(); }
    default boolean isAutoAdvance() { return isAlertOnMultipleUom(); }
    default boolean isSymbologyEnabled(String symbology) { return isSkipUpcLookup(symbology); }
    default boolean isSpeedEntryEnabled() { return isUpcLookupDisabled(); }
    default boolean usesSkuVariations() { return shouldSearchSkuVariationWithDot(); }
    default boolean isSpeedEntryNumberPadInverted() { return isInvertSpeedEntryEdit(); }
    default boolean isEltaliaDevice() { return isInvertSpeedEntryEdit(); }

    default String getCustomerLabel() { return getCustomerHeaderLabel(); }
    default String customerTitle() { return getCustomerHeaderLabel(); }
    default String getOrderTypeLabel() { return getOrderTypeHeaderLabel(); }
    default String orderTypeTitle() { return getOrderTypeHeaderLabel(); }
    default String getPieceCountLabel() { return getPieceCountHeaderLabel(); }
    default String pieceCountTitle() { return getPieceCountHeaderLabel(); }
    default String getLineCountLabel() { return getLineCountHeaderLabel(); }
    default String lineCountTitle() { return getLineCountHeaderLabel(); }
    default String getApproximateCostLabel() { return getApproxCostHeaderLabel(); }
    default String approximateCostTitle() { return getApproxCostHeaderLabel(); }
    default String getDeliveryDateLabel() { return getDeliveryDateHeaderLabel(); }
    default String deliveryDateTitle() { return getDeliveryDateHeaderLabel(); }
    default String getOrderNameLabel() { return getNameHeaderLabel(); }
    default String orderNameTitle() { return getNameHeaderLabel(); }
    default String getPoLabel() { return getPoHeaderLabel(); }
    default String getPurchaseOrderLabel() { return getPoHeaderLabel(); }
    default String poTitle() { return getPoHeaderLabel(); }
    default String getCommentLabel() { return getCommentHeaderLabel(); }
    default String commentTitle() { return getCommentHeaderLabel(); }
    default String getConfirmationNumberLabel() { return getConfirmationHeaderLabel(); }
    default String getDisclaimer() { return getMainMessage(); }
    default String disclaimer() { return getMainMessage(); }
    default String getSentDisclaimer() { return getSentOrderMessage(); }
    default String getUnsentDisclaimer() { return getSavedOrderMessage(); }
    default boolean isKeepScreenOn() { return isPreventSleepInOrderEdit(); }
    default boolean keepScreenOn() { return isPreventSleepInOrderEdit(); }

    /**
     * Each method in this group passes its order type on unchanged.
     */
    default boolean isSignatureRequired(String orderType) { return isRequestsSignOff(orderType); }
    default boolean isDeliveryDateEnabled(String orderType) { return showDeliveryDate(orderType); }
    default boolean isDeliveryDateShown(String orderType) { return showDeliveryDate(orderType); }
    default int getOrderColor(String orderType) { return getHeaderColor(orderType); }
    default CustomSum getCustomSum(String orderType) { return getCustomSumConfig(orderType); }
    default RecentlyOrderedAlertSetting isRecentlyOrderedEnabled() { return getRecentlyOrderedAlert(); }
    default RecentlyOrderedAlertSetting getItemAlertSettings() { return getRecentlyOrderedAlert(); }
    default List<String> getRecentlyOrderedSetting(String orderType) { return getAlertFields(orderType); }
    default List<String> isItemAlertEnabled(String orderType) { return getAlertFields(orderType); }
    default List<String> getAlertRules(String orderType) { return getAlertFields(orderType); }
    default List<String> getFieldAlerts(String orderType) { return getAlertFields(orderType); }
    default List<String> getOrderTypes2(String orderType) { return getReasonCodes(orderType); }
    default List<String> getOrderTypeSettings(String orderType) { return getReasonCodes(orderType); }
    /**
     * getReasonsForOrderType returns the list as is, empty included; getPriceCodes, next, is the
     * variant that returns null for an empty list.
     */
    default List<String> getReasonsForOrderType(String orderType) { return getReasonCodes(orderType); }
    /** The order type's codes, or null when it has none. */
    default List<String> getPriceCodes(String orderType) { List<String> codes = getReasonCodes(orderType); return codes.isEmpty() ? null : codes; }
    default FieldAlertInformation getFieldAlertInformation(String orderType, String fieldName) { return getAlertMessages(orderType, fieldName); }
    default String getFieldName() { return getCustomAlertFieldName(); }
    default String getFieldValue() { return getCustomAlertFieldValue(); }
    /**
     * The parameter is named name, but it is passed as getItemLimit's order type.
     */
    default int getMaxQuantity(String name) { return getItemLimit(name); }
    default Integer getMinQuantity(String orderType) { return getOverrideMoq(orderType); }
    default Integer getDefaultQuantity(String orderType) { return getOverrideMoq(orderType); }
    default boolean isQuantityResetOnPackChange() { return isForceQtyToMinimumOnPackChange(); }
    default boolean isSoftWarningEnabled() { return isSoftQuantityWarningEnabled(); }
    default int getSoftWarningThreshold() { return getSoftQuantityWarningAmount(); }
    default List<ItemFlagConfig> getItemFlagConfigs() { return getCustomFlags(); }
    default List<ItemFlagConfig> getFlagConfigs() { return getCustomFlags(); }
    default List<ItemFlagConfig> getFlagConfiguration() { return getCustomFlags(); }
    default SellingMode getSellingMode(String orderType) { return getEntryMode(orderType); }
    /**
     * Overloads getOrderType(); the String argument selects this version, which returns the entry
     * mode.
     */
    default SellingMode getOrderType(String orderType) { return getEntryMode(orderType); }
    default String getSummaryText(String orderType) { return getSinglePickUnit(orderType); }
    default int getSummaryStart(String orderType) { return getSinglePickCopyToIndex(orderType); }
    default int getSummaryEnd(String orderType) { return getSinglePickCopyFromIndex(orderType); }
    default List<String> getSummaryItems(String orderType) { return getCopySqliteFields(orderType); }
    default String getOrderTypeFilter(String orderType) { return getSkuPrefix(orderType); }
    default String getExcludedCategory() { return getDoNotSearchCategory(); }
    default String getSortFields() { return getCatalogItemsOrderBy(); }
    default String getDefaultSortColumn() { return getCatalogItemsOrderBy(); }
    default List<String> getSearchColumns() { return getSearchFields(); }
    /**
     * Returns the same array reference that getRecentlyOrderedDays gives.
     */
    default int[] getOrderHistoryDays() { return getRecentlyOrderedDays(); }
    default List<ExtraField> getFieldExtras() { return getItemCellFields(); }
    default List<ExtraField> getExtraFields() { return getItemCellFields(); }
    default List<ExtendedExtraField> getExtendedExtraFields() { return getExtendedItemCellFields(); }
    default List<Pair<String, String>> getSummaryFields() { return getCustomerInfoFields(); }
    default List<Pair<String, String>> getDetailFields() { return getCustomerAlternateInfoFields(); }
    default ServerClientSetting<Boolean> getDisplaySettings() { return getSelectAllOnFocusQuantity(); }
    default ServerClientSetting<Boolean> getSelectQuantitySetting() { return getSelectAllOnFocusQuantity(); }
    /**
     * Passes the Boolean on unchanged, null included.
     */
    default void setSelectQuantity(Boolean value) { setSelectAllOnFocusQuantity(value); }
    default boolean isExpandedByDefault() { return isExtraItemInfoDisplayed(); }
    default boolean isExtraCatalogInformationEnabled() { return isExtraItemInfoDisplayed(); }
    default void setExtraCatalogInformation(boolean value) { setExtraItemInfoDisplayed(value); }
    default boolean isOverridePriceAllowed() { return isPriceOverrideAllowed(); }
    default double getMaxPrice() { return getPriceOverrideMax(); }
    default boolean isSubstitutionCheckEnabled(String orderType) { return isSubstitutionEnabled(orderType); }
    default boolean isSubstitutionEnabledFor(String orderType) { return isSubstitutionEnabled(orderType); }
    /**
     * getString, getFormula and getFormat forward their arguments unchanged to the preference,
     * formula and display-format accessors.
     */
    default String getString(String key, String defaultValue) { return getStringPref(key, defaultValue); }
    default String getFormula(String fieldName) { return getFieldFormula(fieldName); }
    default String getFormat(String fieldName) { return getFieldDisplayFormat(fieldName); }
    default boolean isBlindMode() { return isPricingHidden(); }
    default boolean isOrderDateSortEnabled() { return shouldSortByHistory(); }
    default boolean shouldOverwriteQuantities() { return getShouldOverwriteExistingQuantity(); }
}
