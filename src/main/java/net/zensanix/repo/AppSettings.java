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
import net.zensanix.model.Customer;
import net.zensanix.model.batch.LabelFormat;
import net.zensanix.options.ServerClientSetting;
import n25c.net.printing.domain.factory.PrinterType;

import org.json.JSONObject;

/**
 * Settings access. Getters that take a key read one keyed entry; the no-argument getters each read
 * a setting chosen by the implementation.
 */
public interface AppSettings {
    int getInt1(String key);

    boolean isFlag1();

    int getInt2(String key);

    boolean isFlag2();

    String getText1(String key);

    boolean isFlag3();

    /**
     * Boxed Boolean, so unboxing a null result throws NullPointerException. The same holds for
     * getBooleanValue2 and getIntegerFor.
     */
    Boolean getBooleanValue();

    String getText2(String key);

    CustomSum getCustomSum(String key);

    ConnectionProfile getConnectionProfile();

    int getCount1();

    int getCount2();

    int getCount3();

    String getString1();

    String getString2();

    String getString3();

    String getString4();

    String getString5();

    String getString6();

    String getString7();

    String getString8();

    boolean isFlag4();

    List<String> getStringList1();

    String getString9();

    String getString10();

    String getString11();

    String getString12();

    String getString13();

    String getString14();

    String getString15();

    String getString16();

    int getIntOption(String key, int defaultValue);

    String getText3(String key, String defaultValue);

    String formatDate(Date date);

    ArrayList<LabelFormat> applyFormats(ArrayList<LabelFormat> labelFormats);

    Customer getCustomer();

    void setIntOption(int value);

    void setBooleanValue(Boolean value);

    void setString(String value);

    void setConnectionProfile(ConnectionProfile profile);

    void setCustomer(Customer customer);

    void setJson(JSONObject jSONObject);

    void setFlag1(boolean value);

    void setFlags(boolean z, boolean z2);

    boolean matchesAll(String paramString, String str1, String str2);

    boolean isFlagSet(String key, boolean defaultValue);

    List<Pair<String, String>> getPairs1();

    List<String> getStringList2();

    List<String> getStringList3();

    String getString17();

    String getString18();

    ServerClientSetting<Boolean> getBooleanSetting();

    boolean isFlag5();

    int getCount4();

    boolean isFlag6();

    RecentlyOrderedAlertSetting getRecentlyOrdered();

    String getString19();

    boolean isFlag7();

    boolean isFlag8();

    String getString20();

    String getString21();

    List<ItemFlagConfig> getItemFlags();

    boolean isFlag9();

    /**
     * resetSettings, reset and resetAll are separate methods; each implementation decides what it
     * clears.
     */
    void resetSettings();

    String getString22();

    int getCount5();

    boolean isFlag10();

    boolean isFlag11();

    LabelFormat getLabelFormat();

    boolean isFlag12();

    boolean isFlag13();

    int getCount6();

    ArrayList<String> getStringArrayList();

    boolean isFlag14();

    boolean isFlag15();

    boolean isFlag16();

    boolean isFlag17();

    boolean isFlag18();

    Boolean getBooleanValue2();

    List<ExtraField> getExtraFields();

    List<ExtendedExtraField> getExtendedExtraFields();

    boolean isFlag19();

    boolean isFlag20();

    List<Pair<String, String>> getPairs2();

    List<Pair<String, String>> getPairs3();

    String getString23();

    String getStringFor(String key1, String key2);

    void setBooleanFlag(Boolean value);

    void setLabel(String label);

    void putInt(String key, int value);

    void setFlag3(boolean value);

    String getString24();

    FieldAlertInformation getFieldAlertInfo(String key1, String key2);

    void removeKey(String key);

    void setFlag4(boolean value);

    String getString25();

    void setName(String name);

    void setFlag5(boolean value);

    String getString26();

    void setStoredValue(String value);

    void setFlag6(boolean value);

    String getString27();

    boolean containsKey(String key);

    String getNamedString(String key);

    boolean isFlag21();

    boolean hasFlag(String flagKey);

    int[] getIntArray();

    int getCount7();

    /**
     * removeSetting, resetSetting, clearSetting and removeKey all take a key but are distinct
     * operations.
     */
    void removeSetting(String key);

    double getDouble();

    void resetSetting(String key);

    void clearSetting(String key);

    boolean isFlag22();

    List<String> getStringList4();

    void setStringSetting(String value);

    int getCount8(String key);

    List<PrinterType> getPrinterTypes();

    String getString28();

    List<String> getStringsFor(String key);

    String getStringFor3(String key);

    boolean isFlag23();

    Integer getIntegerFor(String key);

    String getString29();

    String getString30();

    SellingMode getSellingMode(String key);

    String getString31();

    String getStringFor4(String key);

    void reset();

    boolean isFlag24(String key);

    String getString32();

    void setSettingValue(String key);

    void setKeyString(String value);

    boolean isFlag25();

    String getString33();

    String getStringFor5(String key);

    void resetAll();

    boolean isFlag26(String key);

    int getCount9(String key);

    String getString34();

    List<String> getStringList5(String key);

    boolean isFlag27();

    Date getDate();

    List<String> getStringList6(String key);
}
