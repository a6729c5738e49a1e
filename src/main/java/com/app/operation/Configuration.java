/*
 * Keeps one parsed XML document in tags, opened by initialize, and answers reads and writes of its
 * tags. Reads go through read, which calls findPath with false, and writes go through write, which
 * calls it with true and then saves. Each change calls save, which writes the whole document back
 * to the folder found at initialize. Profiles are Profile elements under DataEditing that are told
 * apart only by their Name child, so every profile method looks them up through findProfile and
 * nameOf. Each method that touches tags runs synchronized on the instance, the profile-setting
 * wrappers through the private methods they call.
 */
package com.app.operation;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * The ScanAPI configuration file (ScanAPI.xml in the data folder): general settings as tags of
 * the root, the SoftScan status and name, the data confirmation mode and action, and the data
 * editing profiles with their settings. Every change is saved at once. Results are 0 on success,
 * -17 when a setting or profile is missing, -18 for a bad parameter.
 */
final class Configuration {
    static final String FILE_NAME = "ScanAPI.xml";
    private static final String ROOT = "ScanAPI";
    /**
     * Handed to tags.open with the file name; its two empty sections are the ones the confirmation
     * and editing methods look up.
     */
    private static final String TEMPLATE = "<ScanAPI>\n<DataConfirmation>\n</DataConfirmation>\n"
            + "<DataEditing>\n</DataEditing>\n</ScanAPI>\n";
    /**
     * Section paths run from the root element and are separated by '/', e.g. "ScanAPI/SoftScan",
     * and findPath takes them in that form.
     */
    private static final String SOFTSCAN = ROOT + "/SoftScan";
    private static final String CONFIRMATION = ROOT + "/DataConfirmation";
    private static final String EDITING = ROOT + "/DataEditing";
    private static final String PROFILE = "Profile";
    private static final String NAME = "Name";
    /**
     * The bound given to readChildValue on each read of a tag value.
     */
    private static final int MAX_LENGTH = 4096;

    private final TagAccess tags = new TagAccess();
    /**
     * Set only by initialize; while it is null, save returns -19, so each write made before
     * initialize reports -19.
     */
    private String folder;

    /** Opens the file, creating it with empty sections when missing. */
    final synchronized long initialize() {
        String[] path = new String[1];
        // The folder comes from Session.dataFolder; a negative result there is returned unchanged
        // and the file is not opened.
        long ret = Session.dataFolder.getPath(path);
        if (ret >= 0) {
            folder = path[0];
            ret = tags.open(folder, FILE_NAME, TEMPLATE);
        }
        // Only a result of 5 is mapped to 0; any other result, positive or negative, is returned
        // unchanged.
        return ret == 5L ? 0L : ret;
    }

    private long save() {
        return folder == null ? -19L : tags.save(folder, FILE_NAME);
    }

    private long read(String path, String tag, String[] out) {
        Tag.Node[] node = new Tag.Node[1];
        long ret = tags.findPath(null, path, false, node);
        // A missing section stops here with findPath's negative result; otherwise the named
        // child's text goes to out[0].
        return ret < 0 ? ret : tags.readChildValue(node[0], tag, out, MAX_LENGTH);
    }

    private long write(String path, String tag, String value) {
        Tag.Node[] node = new Tag.Node[1];
        // Unlike read, this passes true to findPath; save runs only when writeChildValue
        // succeeded, so a failed write leaves the file on disk unchanged.
        long ret = tags.findPath(null, path, true, node);
        if (ret >= 0) {
            ret = TagAccess.writeChildValue(node[0], tag, value);
        }
        return ret < 0 ? ret : save();
    }

    // ---- general settings

    /** A number setting (decimal, or hexadecimal with 0x). */
    final synchronized long readNumber(String name, long[] value) {
        String[] text = new String[1];
        long ret = readValue(name, text);
        if (ret >= 0) {
            try {
                // Surrounding spaces are trimmed first: "0x1F" gives 31 and " 42 " gives 42, while
                // "0x" or "12a" throw NumberFormatException, give -18 and leave value[0]
                // unchanged.
                String t = text[0].trim();
                value[0] = t.startsWith("0x") || t.startsWith("0X") ? Long.parseLong(t.substring(2), 16) : Long.parseLong(t);
            } catch (NumberFormatException e) {
                ret = -18L;
            }
        }
        return ret;
    }

    final synchronized long readValue(String name, String[] value) {
        // General settings are direct children of the root element.
        return isTagName(name) ? read(ROOT, name, value) : -18L;
    }

    final synchronized long writeValue(String name, String value) {
        return isTagName(name) ? write(ROOT, name, value) : -18L;
    }

    private static boolean isTagName(String name) {
        // A name must start with a letter or '_' and go on with letters, digits, '_', '.' or '-':
        // "Beep.Mode" passes, while null, "2Beep" or "a/b" give -18 without touching the file.
        return name != null && name.matches("[A-Za-z_][A-Za-z0-9_.-]*");
    }

    // ---- SoftScan

    final synchronized long readSoftscanStatus(String[] status) {
        return read(SOFTSCAN, "Status", status);
    }

    final synchronized long writeSoftscanStatus(String status) {
        return write(SOFTSCAN, "Status", status);
    }

    final synchronized long readSoftscanFriendlyName(String[] name) {
        return read(SOFTSCAN, "FriendlyName", name);
    }

    /** Adds the SoftScan section, disabled, when the file has none. */
    final synchronized long insertSoftScanTags() {
        String[] value = new String[1];
        // Only -17 adds the tag; an existing value, and any other failure of the read, leaves
        // Status unchanged.
        if (read(SOFTSCAN, "Status", value) == -17L) {
            long ret = write(SOFTSCAN, "Status", "disabled");
            if (ret < 0) {
                return ret;
            }
        }
        // FriendlyName is checked on its own, so a file that has a Status but no name gets only
        // the name added.
        if (read(SOFTSCAN, "FriendlyName", value) == -17L) {
            return write(SOFTSCAN, "FriendlyName", "SoftScanner");
        }
        return 0L;
    }

    // ---- data confirmation (a missing setting leaves the given default)

    final synchronized long readDataConfirmationMode(int[] mode) {
        long[] number = new long[1];
        // Unlike readNumber, this accepts only decimal text; a missing Mode gives 0 and leaves
        // mode[0] at the caller's default, and a non-number gives -18.
        long ret = readNumberAt(CONFIRMATION, "Mode", number);
        if (ret >= 0) {
            // A plain cast narrows the long to int and keeps its low 32 bits.
            mode[0] = (int) number[0];
        }
        return ret == -17L ? 0L : ret;
    }

    final synchronized long writeDataConfirmationMode(char mode) {
        // The char is stored as its decimal code, e.g. (char) 2 is written as "2", which
        // readDataConfirmationMode parses back.
        return write(CONFIRMATION, "Mode", String.valueOf((int) mode));
    }

    final synchronized long readDataConfirmationAction(long[] action) {
        long ret = readNumberAt(CONFIRMATION, "Action", action);
        // As with the mode, -17 becomes 0 and action[0] keeps the value it had.
        return ret == -17L ? 0L : ret;
    }

    final synchronized long writeDataConfirmationAction(long action) {
        return write(CONFIRMATION, "Action", String.valueOf(action));
    }

    private long readNumberAt(String path, String tag, long[] value) {
        String[] text = new String[1];
        long ret = read(path, tag, text);
        if (ret >= 0) {
            try {
                value[0] = Long.parseLong(text[0].trim());
            } catch (NumberFormatException e) {
                ret = -18L;
            }
        }
        return ret;
    }

    // ---- data editing profiles

    /** The profile names, separated by ';' ("" when there are none). */
    final synchronized long readDataEditingProfiles(String[] names) {
        List<String> list = profileNames();
        // Names follow the order of the Profile elements, so profiles A and B give "A;B"; a
        // profile without a Name child adds an empty name.
        names[0] = String.join(";", list);
        return 0L;
    }

    /**
     * Makes the profiles exactly the given ';'-separated names: new names get an empty profile,
     * profiles whose name is not listed are removed.
     */
    final synchronized long writeDataEditingProfile(String names) {
        if (names == null) {
            return -18L;
        }
        List<String> wanted = new ArrayList<>();
        // Names are trimmed, and empty names and repeats are dropped: "A; B;;A" gives [A, B].
        for (String name : names.split(";")) {
            if (name.trim().length() > 0 && !wanted.contains(name.trim())) {
                wanted.add(name.trim());
            }
        }
        Tag.Node editing = editingNode();
        if (editing == null) {
            return -19L;
        }
        // The first pass removes each Profile whose name is not wanted, including one with no Name
        // child, since "" is never kept.
        for (Element profile : TagAccess.children(editing.element, PROFILE)) {
            if (!wanted.contains(nameOf(profile))) {
                editing.element.removeChild(profile);
            }
        }
        for (String name : wanted) {
            // The second pass adds a Profile holding only a Name for each wanted name not present
            // yet; existing profiles keep their settings.
            if (findProfile(name) == null) {
                Tag.Node[] profile = new Tag.Node[1];
                TagAccess.addChild(editing, PROFILE, null, profile);
                TagAccess.addChildValue(profile[0], NAME, name);
            }
        }
        String[] current = new String[1];
        // A current profile that was just removed is cleared to "", and a missing CurrentProfile
        // tag stays missing.
        if (read(EDITING, "CurrentProfile", current) >= 0 && !wanted.contains(current[0])) {
            TagAccess.writeChildValue(editing, "CurrentProfile", "");
        }
        // All changes are saved in one write; when editingNode fails, -19 is returned before
        // anything changes.
        return save();
    }

    /** The profile in use; -17 when none is chosen. */
    final synchronized long readCurrentProfile(String[] name) {
        long ret = read(EDITING, "CurrentProfile", name);
        // An empty CurrentProfile counts as no choice, so a non-negative result always comes with
        // a real name.
        return ret >= 0 && name[0].length() == 0 ? -17L : ret;
    }

    /** Chooses the profile in use ("" for none); -17 for a name that is not a profile. */
    final synchronized long writeCurrentProfile(String name) {
        // "" skips the profile check and clears the choice.
        if (name.length() > 0 && findProfile(name) == null) {
            return -17L;
        }
        return write(EDITING, "CurrentProfile", name);
    }

    /**
     * The read and write pairs below differ only in the setting tag they pass, and each takes the
     * lock of the private method it calls.
     */
    final long writeSymbologies(String profileAndValue) {
        return writeProfileSetting("Symbologies", profileAndValue);
    }

    final long readSymbologies(String profile, String[] value) {
        return readProfileSetting("Symbologies", profile, value);
    }

    final long writeMinLength(String profileAndValue) {
        return writeProfileSetting("MinLength", profileAndValue);
    }

    final long readMinLength(String profile, String[] value) {
        return readProfileSetting("MinLength", profile, value);
    }

    final long writeMaxLength(String profileAndValue) {
        return writeProfileSetting("MaxLength", profileAndValue);
    }

    final long readMaxLength(String profile, String[] value) {
        return readProfileSetting("MaxLength", profile, value);
    }

    final long writeStartsBy(String profileAndValue) {
        return writeProfileSetting("StartsBy", profileAndValue);
    }

    final long readStartsBy(String profile, String[] value) {
        return readProfileSetting("StartsBy", profile, value);
    }

    final long writeEndsWith(String profileAndValue) {
        return writeProfileSetting("EndsWith", profileAndValue);
    }

    final long readEndsWith(String profile, String[] value) {
        return readProfileSetting("EndsWith", profile, value);
    }

    final long writeContains(String profileAndValue) {
        return writeProfileSetting("Contains", profileAndValue);
    }

    final long readContains(String profile, String[] value) {
        return readProfileSetting("Contains", profile, value);
    }

    final long writeOperation(String profileAndValue) {
        return writeProfileSetting("Operation", profileAndValue);
    }

    final long readOperation(String profile, String[] value) {
        return readProfileSetting("Operation", profile, value);
    }

    /** Sets one setting of a profile from "profile=value"; -18 without '=', -17 unknown profile. */
    private synchronized long writeProfileSetting(String setting, String profileAndValue) {
        // indexOf finds the first '=', so "Main=a=b" sets the value "a=b" on profile Main, while
        // "=3" and "Main" have no name before an '=' and give -18.
        int equals = profileAndValue.indexOf('=');
        if (equals <= 0) {
            return -18L;
        }
        Element profile = findProfile(profileAndValue.substring(0, equals));
        if (profile == null) {
            return -17L;
        }
        // The profile element is wrapped in a new Tag.Node so that writeChildValue can be used on
        // it directly.
        long ret = TagAccess.writeChildValue(new Tag.Node(profile), setting, profileAndValue.substring(equals + 1));
        return ret < 0 ? ret : save();
    }

    /** One setting of a profile; value[0] stays null when the setting was never written. */
    private synchronized long readProfileSetting(String setting, String profileName, String[] value) {
        // A null name matches no profile and also gives -17.
        Element profile = findProfile(profileName);
        if (profile == null) {
            return -17L;
        }
        Element child = TagAccess.firstChild(profile, setting);
        // The result is 0 both for a stored value and for a setting never written, so callers tell
        // them apart by null.
        value[0] = child == null ? null : TagAccess.valueOf(child);
        return 0L;
    }

    /**
     * Adds (or replaces) the profiles of a &lt;DataEditing&gt; document. On a bad document the
     * result is -80 and error[0] says why.
     */
    final synchronized long importDataEditing(String xml, String[] error) {
        TagAccess imported = new TagAccess();
        // The text must parse and its root element must be DataEditing; anything else gives -80
        // and the error text without touching this file's document.
        if (imported.parse(xml) < 0 || !"DataEditing".equals(imported.root().name())) {
            error[0] = "The data editing import is not a valid <DataEditing> document";
            return -80L;
        }
        Tag.Node editing = editingNode();
        if (editing == null) {
            return -19L;
        }
        for (Element profile : TagAccess.children(imported.root().element, PROFILE)) {
            String name = nameOf(profile);
            // A profile whose Name is missing or empty stops the import with -80.
            if (name.length() == 0) {
                error[0] = "A profile of the data editing import has no name";
                return -80L;
            }
            Element existing = findProfile(name);
            // A profile of the same name is removed first, so the import replaces it instead of
            // leaving two profiles with one name.
            if (existing != null) {
                editing.element.removeChild(existing);
            }
            // importNode makes a deep copy owned by this file's document, since DOM does not allow
            // appending a node that belongs to another document.
            editing.element.appendChild(editing.element.getOwnerDocument().importNode(profile, true));
        }
        return save();
    }

    /** The XML of the named profile, or of all profiles for "" or "*"; "" when there is none. */
    final synchronized long exportDataEditing(String profileName, String[] xml) {
        xml[0] = "";
        Tag.Node editing = editingNode();
        if (editing == null) {
            return -19L;
        }
        // "" and "*" both select every profile.
        boolean all = profileName.length() == 0 || "*".equals(profileName);
        StringBuilder out = new StringBuilder();
        for (Element profile : TagAccess.children(editing.element, PROFILE)) {
            if (all || profileName.equals(nameOf(profile))) {
                String[] text = new String[1];
                long ret = TagAccess.toXml(profile, text);
                if (ret < 0) {
                    return ret;
                }
                // Each profile's XML is trimmed and followed by one '\n', so two profiles give two
                // lines of text.
                out.append(text[0].trim()).append('\n');
            }
        }
        xml[0] = out.toString();
        // Exporting all gives 0 even when there are no profiles, while a named profile that is not
        // there gives "" and -17.
        return all || xml[0].length() > 0 ? 0L : -17L;
    }

    private Tag.Node editingNode() {
        Tag.Node[] node = new Tag.Node[1];
        // Like write, this passes true to findPath; on a negative result it returns null, which
        // callers turn into -19 or an empty answer.
        return tags.findPath(null, EDITING, true, node) < 0 ? null : node[0];
    }

    private List<String> profileNames() {
        List<String> names = new ArrayList<>();
        Tag.Node editing = editingNode();
        if (editing != null) {
            for (Element profile : TagAccess.children(editing.element, PROFILE)) {
                names.add(nameOf(profile));
            }
        }
        return names;
    }

    private Element findProfile(String name) {
        Tag.Node editing = editingNode();
        if (editing == null || name == null) {
            return null;
        }
        for (Element profile : TagAccess.children(editing.element, PROFILE)) {
            // The first Profile whose Name matches exactly, case included, is returned; a later
            // profile with the same name is never reached.
            if (name.equals(nameOf(profile))) {
                return profile;
            }
        }
        return null;
    }

    private static String nameOf(Element profile) {
        Element name = TagAccess.firstChild(profile, NAME);
        // A profile without a Name child is named "".
        return name == null ? "" : TagAccess.valueOf(name);
    }

    /** Known profile names, for checks by the ScanApi. */
    final synchronized boolean hasProfile(String name) {
        // Builds the full list of names on each call, so a profile without a Name makes this true
        // for "".
        return profileNames().contains(name);
    }
}
