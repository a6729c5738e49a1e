/*
 * Keeps a per-device settings file of symbologies, each a Symbology node under
 * ConfigDevice/Symbologies whose value is a numeric identifier and whose Status child is "1" or
 * "0". Initialize resolves the device path, and addRef opens the file into tagReader, which read,
 * write and readSymbologies then query; when the open returns 5, identifiers 1 to 47 are added as
 * enabled. read and write locate one entry by the request's id and build a reply in valueArray[0];
 * write also saves the file. Methods return long codes, where a negative code is a failure and
 * every later step is skipped.
 */
package com.app.operation;

import com.app.core.LongChecks;

final class SymbologyDevice extends SessionBase {
    /**
     * Skeleton passed to tagReader.open alongside the file path; its element names match rootTag
     * and symbologiesTag, which findSymbologyNode joins into its lookup path.
     */
    String template = "<ConfigDevice>\n" + "<Symbologies>\n" + "</Symbologies>\n" + "</ConfigDevice>\n";
    /**
     * Appended to the data folder path in both addRef and saveFile, so the file that is opened and
     * the file that is saved share one path.
     */
    String suffix;
    String rootTag = "ConfigDevice";
    String symbologiesTag = "Symbologies";
    String symbologyTag = "Symbology";
    String valueTag = "Value";
    String statusTag = "Status";
    /**
     * Only this exact text counts as enabled when Status is read, so any other Status text reads
     * as disabled, not just falseValue.
     */
    String trueValue = "1";
    String falseValue = "0";
    /**
     * Holds the opened document tree, shared by every lookup, change and save in this class.
     */
    protected TagAccess tagReader = new TagAccess();

    /**
     * Runs three steps, each only while the code stays non-negative: base initialization,
     * resolving szDeviceName through the device registry into a one-slot out array, then storing
     * that in path. Any negative code triggers reset, whose own result is discarded, and the
     * earlier failing code is returned.
     */
    public final long Initialize(String szPath, long ulDeviceType, String szDeviceName) {
        long ret = ResultTrace.check(super.initialize(szPath, ulDeviceType), "super.Initialize(fileName,ulDeviceType)");
        String[] str = new String[1];

        if (LongChecks.isNonNegative(ret)) {
            ret = Session.deviceRegistry.resolvePath(str, szDeviceName);
        }

        if (LongChecks.isNonNegative(ret)) {
            path = str[0];
        }

        if (!LongChecks.isNonNegative(ret)) {
            reset();
        }
        return ret;
    }

    @Override
    public final long reset() {
        return ResultTrace.check(super.reset(), "super.Deinitialize()");
    }

    @Override
    public final boolean isReady() {
        return false;
    }

    @Override
    public final long addRef() {
        long ret = 0L;
        String[] str = null;
        if (LongChecks.isNonNegative(ret)) {
            str = new String[1];
        }
        if (LongChecks.isNonNegative(ret)) {
            ret = Session.dataFolder.getPath(str);
        }
        if (LongChecks.isNonNegative(ret)) {
            str[0] += suffix;
        }
        if (LongChecks.isNonNegative(ret)) {
            // Opens the settings file under the device name. The code 5 is non-negative but gets
            // the special handling below; any other non-negative code is returned as it is.
            ret = tagReader.open(str[0], getName(), template);
        }

        // result 5: the file was just created, so switch every symbology on
        if (LongChecks.isNonNegative(ret)
                && ret == 5) {
            if (LongChecks.isNonNegative(ret)) {
                ret = enableAllSymbologies();
            }
        }
        return ret;
    }

    @Override
    public final long releaseRef() {
        return 0L;
    }

    @Override
    public final long read(Value value, Block.Params params, Value[] valueArray) {
        long ret = 0L;
        if (LongChecks.isNonNegative(ret)) {
            // Only the symbology block type is handled; any other type returns -15 and builds no
            // reply.
            if (value.message.blockType == 7798788) {
                if (LongChecks.isNonNegative(ret)) {
                    Block.Info info = value.message.info;
                    Tag.Node[] pTagMain = new Tag.Node[1];
                    Tag.Node[] pTagDevice = new Tag.Node[1];
                    String[] szValue = new String[1];
                    Block.Params params2 = new Block.Params(false);
                    boolean bErrored=false;

                    if (LongChecks.isNonNegative(ret)) {
                        ret = this.findSymbologyNode(pTagMain);
                    }
                    if (LongChecks.isNonNegative(ret)) {
                        if (LongChecks.isNonNegative(ret)) {
                            // Searches for a Symbology child whose value matches info.id. Whether
                            // it was found comes back in params2.value, separate from the return
                            // code, so a successful search can still find nothing.
                            ret = this.tagReader.findChild(pTagMain[0], symbologyTag, info.id, params2, pTagDevice);
                        }
                        bErrored = params2.value;
                        if (LongChecks.isNonNegative(ret)) {
                            if (bErrored) {
                                // record found, so fill in values.
                                if (LongChecks.isNonNegative(ret)) {
                                    ret = this.tagReader.readChildValue(pTagDevice[0], statusTag, szValue, 0x10);
                                }
                                if (LongChecks.isNonNegative(ret)) {
                                    if (trueValue.equals(szValue[0])) {
                                        // Written into the request's own info, from which the
                                        // reply below copies id, flags and enabled.
                                        info.enabled = 1;
                                    } else {
                                        info.enabled = 0;
                                    }
                                }
                            } else {
                                // record not found.
                                ret = -17;
                            }
                        }
                    }
                    // ## Create tag message
                    if (LongChecks.isNonNegative(ret)) {
                        // Reached only when the entry was found, because a missing entry has
                        // already set ret to -17. The read reply is type 5 with command 0x07.
                        valueArray[0] = new Value();
                        valueArray[0].header.type = 5;
                        if (bErrored) {
                            valueArray[0].header.status = 0;
                        } else {
                            valueArray[0].header.status = -17;
                        }
                        valueArray[0].message.blockType = 7798788;
                        valueArray[0].message.command = 0x07;
                        valueArray[0].message.info.id = info.id;
                        valueArray[0].message.info.flags = info.flags;
                        valueArray[0].message.info.enabled = info.enabled;
                    }
                }

                if (LongChecks.isNonNegative(ret)) {
                    valueArray[0].message.requestId = value.message.requestId;
                    // Set only once a reply exists in valueArray[0]; on any failure it stays
                    // untouched.
                    params.value = true;
                }
            } else {
                ret = -15;	// invalid block typeID.
            }
        }
        return ret;
    }

    @Override
    public final long write(Value value, Block.Params params, Value[] valueArray) {
        long ret = 0L;

        if (LongChecks.isNonNegative(ret)) {
            if (value.message.blockType == 7798788) {
                if (LongChecks.isNonNegative(ret)) {
                    Block.Info info = value.message.info;
                    Tag.Node[] pTagMain = new Tag.Node[1];
                    Tag.Node[] pTagDevice = new Tag.Node[1];
                    String[] szValue = new String[1];
                    Block.Params params2 = new Block.Params(false);
                    boolean bErrored = false;
                    if (LongChecks.isNonNegative(ret)) {
                        ret = this.findSymbologyNode(pTagMain);
                    }
                    if (LongChecks.isNonNegative(ret)) {
                        if (LongChecks.isNonNegative(ret)) {
                            ret = this.tagReader.findChild(pTagMain[0], symbologyTag, info.id, params2, pTagDevice);
                        }
                        bErrored = params2.value;
                        if (LongChecks.isNonNegative(ret)) {
                            if (bErrored) {
                                // record found, so fill in values.
                                if (info.enabled == 1) {
                                    szValue[0] = trueValue;
                                } else {
                                    szValue[0] = falseValue;
                                }
                                if (LongChecks.isNonNegative(ret)) {
                                    // Changes only the tree in memory; saveFile then writes it to
                                    // disk, and a failed change skips the save.
                                    ret = TagAccess.writeChildValue(pTagDevice[0], statusTag, szValue[0]);
                                }
                                if (LongChecks.isNonNegative(ret)) {
                                    ret = saveFile();
                                }
                            } else {
                                // record not found.
                                 ret = -17;
                            }
                        }
                    }
                    if (LongChecks.isNonNegative(ret)) {
                        valueArray[0] = new Value();
                        if (valueArray[0] == null) {
                            ret = -2;
                        }
                    }
                    if (LongChecks.isNonNegative(ret)) {
                        // Write replies use type 4 and command 0, unlike read's type 5 with
                        // command 0x07, and leave info unset.
                        valueArray[0].header.type = 4;
                        if (bErrored) {
                            valueArray[0].header.status = 0;
                        } else {
                            valueArray[0].header.status = -17;
                        }
                        valueArray[0].message.blockType = 7798788;
                        valueArray[0].message.command = 0;
                    }
                }

                if (LongChecks.isNonNegative(ret)) {
                    // Unlike read, the write reply also echoes the request's session, source,
                    // sequence and target routing fields.
                    valueArray[0].header.routing.sessionId = value.header.routing.sessionId;
                    valueArray[0].header.routing.sourceId = value.header.routing.sourceId;
                    valueArray[0].header.routing.sequence = value.header.routing.sequence;
                    valueArray[0].header.routing.targetId = value.header.routing.targetId;
                    valueArray[0].message.requestId = value.message.requestId;
                    params.value = true;
                }
            } else {
                ret = -15;
            }
        }
        return ret;
    }

    /**
     * Walks the Symbology children by index from 0 until childAt returns a negative code,
     * appending one message per entry to pDeque in file order. For example, a node with value "12"
     * and Status "1" becomes id 12, flags 1, enabled 1. A failed read or addLast stops the walk
     * and that code is returned; a normal end returns the last successful code.
     */
    protected final long readSymbologies(LinkedDeque pDeque) {
        long ret = 0L;
        Tag.Node pMain[] = new Tag.Node[1];
        Tag.Node pChild[] = new Tag.Node[1];
        String szValue[] = new String[0];

        Block.Message message;
        int i = 0;
        long[] lValueLength = {0};

        if (LongChecks.isNonNegative(ret)) {
            szValue = new String[1];
        }
        if (LongChecks.isNonNegative(ret)) {
            ret = this.findSymbologyNode(pMain);
        }
        while (LongChecks.isNonNegative(ret) && LongChecks.isNonNegative(this.tagReader.childAt(pMain[0], i++, symbologyTag, pChild))) {
            if (LongChecks.isNonNegative(ret)) {
                // get symbology value / length
                String[] str = new String[1];
                if (LongChecks.isNonNegative(ret)) {
                    ret = ResultTrace.check(TagAccess.readValue(pChild[0], str, 0x40), "ReadValue(pTag,szValue,nLength)");
                }
                if (LongChecks.isNonNegative(ret)) {
                    // Long.parseLong throws NumberFormatException on non-numeric text instead of
                    // giving a code. The cast to int below keeps only the low 32 bits of a larger
                    // number.
                    lValueLength[0] = Long.parseLong(str[0]);
                }
            }
            if (LongChecks.isNonNegative(ret)) {
                // get symbology status.
                ret = this.tagReader.readChildValue(pChild[0], statusTag, szValue, 0x40);
            }
            if (LongChecks.isNonNegative(ret)) {
                message = new Block.Message();
                message.blockType =  7798788;
                message.command =  0x07;
                message.info.id = (int) lValueLength[0];
                message.info.flags = 1;
                if (trueValue.equals(szValue[0])) {
                    message.info.enabled = 1;
                } else {
                    message.info.enabled = 0;
                }
                if (LongChecks.isNonNegative(ret)) {
                    ret = pDeque.addLast(message);
                }
                // Checked here so that a deque failure ends the walk right away, without another
                // childAt call.
                if (!LongChecks.isNonNegative(ret)) {
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Builds the same path that addRef opened and writes the tree there under the device name. The
     * returned code comes only from the path lookup.
     */
    private long saveFile() {
        long ret = 0L;
        String[] szFilePath = null;
        if (LongChecks.isNonNegative(ret)) {
            szFilePath = new String[1];
        }
        if (LongChecks.isNonNegative(ret)) {
            ret = Session.dataFolder.getPath(szFilePath);
        }
        if (LongChecks.isNonNegative(ret)) {
            szFilePath[0] += suffix;
            tagReader.save(szFilePath[0], this.getName());
        }
        return ret;
    }

    /**
     * Adds identifiers 1 through 47, each as a Symbology node whose value is the number as text
     * and whose Status child is trueValue, then saves. Once any add fails, the remaining
     * iterations do nothing, the save is skipped and that code is returned.
     */
    private long enableAllSymbologies() {
        long ret = 0L;
        Tag.Node pMain[] = new Tag.Node[1];
        Tag.Node pChild[] = new Tag.Node[1];
        String szValue = "";

        if (LongChecks.isNonNegative(ret)) {
            ret = this.findSymbologyNode(pMain);
        }
        for (int i = 1; i <= 47; i++) {
            szValue = "" + i;
            if (LongChecks.isNonNegative(ret)) {
                ret = TagAccess.addChild(pMain[0], symbologyTag, szValue, pChild);
            }
            if (LongChecks.isNonNegative(ret)) {
                ret = TagAccess.addChildValue(pChild[0], statusTag, trueValue);
            }
        }
        if (LongChecks.isNonNegative(ret)) {
            ret = saveFile();
        }
        return ret;
    }

    /**
     * Looks up ConfigDevice/Symbologies with a null start node and returns it through pRoot[0];
     * read, write, readSymbologies and the seeding step all begin from this node.
     */
    private long findSymbologyNode(Tag.Node[] pRoot) {
        long ret = 0L;
        String sz = "" + rootTag + "/" + symbologiesTag;

        if (LongChecks.isNonNegative(ret)) {
            ret = this.tagReader.findPath(null, sz, true, pRoot);
        }
        return ret;
    }
}
