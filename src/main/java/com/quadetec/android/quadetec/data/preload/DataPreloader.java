/*
 * Loads preload files from the app's private storage into per-entry tables, or deletes data loaded
 * earlier, as chosen by the descriptor passed to preload. The descriptor is "fileName,byteLength".
 * The file name's dot-separated parts give a new/del flag, a type and a marker, which is kept in
 * lastMarker. A "seq" file has to go through loadIndex first, because the custom-defined path
 * walks the entries list that loadIndex fills by position. All methods share static state (the
 * sliding window buf, the stream bin and the reader br, which shiftBuffer rebuilds after each
 * refill), so calls must not overlap.
 */
package com.quadetec.android.quadetec.data.preload;

import android.content.Context;
import android.util.Log;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.util.SystemUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import org.apache.http.util.ByteArrayBuffer;

/**
 *
 * preload some quotes into sqlite db
 *
 */
public class DataPreloader {

    private static Context getContext() {
        return Quadetec.getAppContext();
    }

    /**
     * Marker part of the last file name handled: bars[3] for custom-defined and delete
     * descriptors, bars[2] for the others.
     */
    static String lastMarker;
    private static final int PRE_CACHE_SIZE = 4096;
    /**
     * Fixed window that shiftBuffer refills from its tail, so the record being parsed always
     * starts at offset 0.
     */
    private static byte buf[] = new byte[PRE_CACHE_SIZE];
    private static BufferedInputStream bin;  // use bin(input stream) to read data from file
    /**
     * Points into buf after each shiftBuffer, or over the whole index file after loadIndex.
     */
    private static SystemUtils.PriceBitReader br;

    /**
     * For example, "new.seq.M,120" splits into bars ["new","seq","M"], which calls loadIndex(path)
     * and sets lastMarker to "M". A name with fewer dot parts than its branch reads throws
     * ArrayIndexOutOfBoundsException.
     */
    public static void preload(String path) throws IOException {
        String[] splits = path.split(",");  // [0]: file name    [1]: data length
        String[] bars = splits[0].split("[.]");     // [0]:new/del   [1]:type
        String flag = bars[0];                // flag is new or del
        String type = bars[1];                // type is code or customDefined
        // Fixed record size for custom-defined files; the other "new" branch overwrites it with
        // each record's data length.
        int length=26;
        if (flag.equals("new")){  // data need to update
            // A dash marks custom-defined data. charAt(2) of the upper-cased type is taken as the
            // custom id, so "c-a" gives 'A' and the type needs at least three characters.
            if (type.contains("-")){  // customDefined
                bin = new BufferedInputStream(getContext().openFileInput(path));
                // The record count is the declared byte length divided by 26, so 130 bytes give 5
                // records. The loop also stops at entries.size(), pairing each record with the
                // index entry at the same position.
                int size = Integer.parseInt(splits[1]) / length;
                // With size equal to buf.length, nothing old is kept and the first 4096 bytes fill
                // buf, putting record 0 at offset 0.
                shiftBuffer(buf.length);
                Log.d("DataPreload", "data= " + bars[3]);
                for (int w=0; w<size && w<entries.size(); w++)
                {
                    // Inactive slots still use up their 26 bytes, because the shift at the end of
                    // the loop runs for every w.
                    if (!entries.get(w).equals("not-active")) {  // 還要排除未訂閱的
                        // Entries have the form "country:entry", as built by loadIndex.
                        String country = entries.get(w).split(":")[0];
                        String entry = entries.get(w).split(":")[1];
                        if (country.equals("TW")) {
                            // For example, entry "ABC1234" gives "ABC1234:TW.db", and the asset
                            // copied is "ABC1234+TW.db", since asset names use '+' in place of
                            // ':'.
                            String name = entry + ":"+ country +".db";
                            // On the Q98S flavor the file goes under the Quadetec data path
                            // instead of the app's database directory.
                            if (Quadetec.isQ98SFlavor()) {
                                File sdCard = new File(
                                        SystemUtils.getQuadetecDataPath(name));
                                String fileName = name.replace(':', '+');
                                SystemUtils.copyAssetIfMissing(
                                        getContext(), fileName,
                                        sdCard);
                            }
                            else{
                                File file = getContext().getDatabasePath(name);
                                String fileName = name.replace(':', '+');
                                SystemUtils.copyAssetIfMissing(
                                        getContext(), fileName, file);
                            }
                            PortfolioEntry pfEntry = new PortfolioEntry(entry, 0, 0, country);
                            Log.d("DataPreload", entry + ":" + country + ": startIndex"+0+" type="+type+"  modify="+bars[3] );
                            dispatchStub(new SystemUtils.PacketHeader(buf, 0, length, 0, 2, 1, 0, false), pfEntry, type.toUpperCase().charAt(2));
                        }
                    }
                    // Drops the record just handled and reads the next 26 bytes into the tail,
                    // which keeps the next record at offset 0.
                    shiftBuffer(length);
                }
                bin.close();
                // Set only after the whole file is read, so an IOException above leaves the
                // previous marker in place.
                lastMarker = bars[3];
            }
            else{
                if (type.equals("seq")){  // load seqIndex
                    loadIndex(path);
                    lastMarker = bars[2];
                }else{
                    bin = new BufferedInputStream(getContext().openFileInput(path));
                    byte[] temp = new byte[2];
                    // A 16-bit record count comes first; it is read before buf is filled, so buf
                    // begins at the first record header.
                    bin.read(temp);
                    int data = new SystemUtils.PriceBitReader(temp, 0).readBits(16);  // record count
                    shiftBuffer(buf.length);
                    int startIndex = 0;
                    // Each record holds a 2-unit country, an 8-bit entry length, the entry, an
                    // 8-bit packet length, an 8-bit size and a 16-bit data length, followed by
                    // that many data bytes.
                    for(int i=0; i<data; i++){
                        String country = br.readUtf8Fixed(2);
                        int entryLength = br.readBits(8);  // entry length
                        String entry = br.readUtf8Fixed(entryLength);  // entry
                        int packetLen = br.readBits(8);;
                        int size = br.readBits(8);;
                        length = br.readBits(16);
                        // skip the previous record's data and this record's header
                        startIndex += 7;
                        // Drops the previous record's data, this header and the entry, so buf
                        // starts at this record's data. For example, previous length 40 and entry
                        // length 6 give a shift of 40+7+6 = 53. The first record shifts only
                        // 7+entryLength.
                        shiftBuffer(startIndex + entryLength);
                        PortfolioEntry pfEntry = new PortfolioEntry(entry, 0, 0, country);
                        // The table is picked from the type and the size field together.
                        dispatch(new SystemUtils.PacketHeader(buf, 0, length, 0, packetLen, size, 0, false), pfEntry, type, size);
                        // shiftBuffer made a fresh reader at the data start, so skipping length
                        // bytes lands on the next record's header.
                        br.skipBits(length * 8);
                        // Kept so that the next shift also pushes out this record's data.
                        startIndex = length;
                    }
                    bin.close();
                    lastMarker = bars[2];
                }
            }
        }
        else{  // data need to delete
            // A flag other than "new" or "del" does nothing, and lastMarker stays unchanged.
            if (flag.equals("del")){
                // bars[2] serves as the date for custom deletes and as the "country-item" name for
                // deleteData.
                lastMarker = bars[3];
                if (type.contains("-")) {  // customDefined
                    applyToTw(type.toUpperCase().charAt(2), bars[2]);
                }
                else if (!type.contains("seq")){
                    deleteData(type, bars[2]);
                }
            }
        }

    }
    private static void dispatchStub(SystemUtils.PacketHeader header, PortfolioEntry entry, char customId)
    {
        return;
    }

    /**
     * Loads the header only when type and record size both match a branch; any other pair is
     * ignored. "bmt" sends size 28 to the primary table and size 34 to the secondary one.
     */
    private static void dispatch(SystemUtils.PacketHeader header, PortfolioEntry entry, String type, int size){

        if (type.equals("shm") && size==21) {
            entry.detail.shmPrimaryTable().load(header, entry);
        }
        else if (type.equals("mho") && size==9) {
            entry.detail.mhoTable().load(header, entry);
        }
        else if (type.equals("bhp") && size==20) {
            entry.detail.bhpTable().load(header, entry);
        }
        else if (type.equals("mpr") && size==16) {
            entry.detail.mprTable().load(header, entry);
        }
        else if (type.equals("cpf") && size==8) {
            entry.detail.cpfTable().load(header, entry);
        }
        else if (type.equals("bsh") && size==2) {
            entry.detail.bshTable().load(header, entry);
        }
        else if (type.equals("ist") && size==3) {
            entry.detail.istTable().load(header, entry);
        }
        else if (type.equals("krt") && size==4) {
            entry.detail.krtTable().load(header, entry);
        }
        else if (type.equals("cfl") && size==5) {
            entry.detail.cflTable().load(header, entry);
        }
        else if (type.equals("hdv") && size==11) {
            entry.detail.hdvTable().load(header, entry);
        }
        else if (type.equals("hey") && size==12) {
            entry.detail.heyTable().load(header, entry);
        }
        else if (type.equals("heq") && size==12) {
            entry.detail.heqTable().load(header, entry);
        }
        else if (type.equals("rev") && size==29) {
            entry.detail.revTable().load(header, entry);
        }
        else if (type.equals("bmh") && size==27) {
            entry.detail.bmhTable().load(header, entry);
        }
        else if (type.equals("bmt")) {
            if (size==28) {
                entry.detail.bmtPrimaryTable().load(header, entry);
            }else if (size==34) {
                entry.detail.bmtSecondaryTable().load(header, entry);
            }
        }
    }

        /**
         * Reads the whole file into memory, then walks records of 12 bytes: a 2-unit country, a
         * 7-unit entry, 16 skipped bits and an 8-bit active flag. Each record adds exactly one
         * element to entries, so positions match record positions in the data files. For example,
         * a 36-byte file gives three entries.
         */
        public static void loadIndex(String path) {
            try {
                // Cleared first so a reload replaces the list instead of appending; a null context
                // returns with the list empty.
                entries.clear();
                if (getContext() == null) return;
                bin = new BufferedInputStream(getContext().openFileInput(path));
                int bufLen;
                ByteArrayBuffer buffer = new ByteArrayBuffer(PRE_CACHE_SIZE);
                while ((bufLen = bin.read(buf)) != -1) {
                    buffer.append(buf, 0, bufLen);
                }
                bin.close();
                // br is replaced by a reader over the whole file instead of buf.
                br = new SystemUtils.PriceBitReader(buffer.toByteArray(), 0);
                int offset = 0;
                while (buffer.toByteArray().length > offset) {
                    String country = br.readUtf8Fixed(2);
                    String entry = br.readUtf8Fixed(7);  // entry
                    br.readBits(16);
                    // Only a flag value of 1 counts as active; any other value stores
                    // "not-active".
                    if (br.readBits(8) == 1)  // active
                        entries.add(country +  ":" + entry);
                    else
                        entries.add("not-active");
                    offset += 7 + 2 + 3;
                }

            } catch (Throwable t) {
                // Rethrows any failure, including a checked IOException, unwrapped, even though
                // the method declares no exceptions.
                throw sneakyThrow(t);
            }
    }


    /**
     * For each app database whose name contains "TW.db", splits the name at the dot and the colon,
     * builds an entry from the two parts, and deletes that entry's custom data for customId and
     * date.
     */
    private static void applyToTw(char customId, String date) {
        String[] databases = getContext().databaseList();
        for (String database : databases) {
            if (database.contains("TW.db")) {
                String bars[] = database.split("[.]");
                String country = bars[0].split(":")[0];
                String name = bars[0].split(":")[1];
                PortfolioEntry entry = new PortfolioEntry(country, 0, 0, name);
                entry.detail.deleteCustom(customId, date);
            }
        }
    }
    /**
     * "all" removes the whole database file. The other types clear or delete that type's tables
     * for the entry, and unknown types do nothing. A name with no '-' throws
     * ArrayIndexOutOfBoundsException.
     */
    private static void deleteData(String type, String name) {
        // name is "country-item". For example, "C-I" becomes the file "I:C_.db", the item's file
        // that preload writes.
        String country = name.split("-")[0];
        String item = name.split("-")[1];
        name = item + ":" + country + "_.db";
        PortfolioEntry entry =new PortfolioEntry(item, 0, 0, country);
        if (type.equals("all")) {
            getContext().deleteDatabase(name);
        } else if (type.equals("shm")) {
            entry.detail.shmPrimaryTable().delete(entry);
            entry.detail.shmSecondaryTable().delete(entry);
            entry.detail.shmTertiaryTable().delete(entry);
            entry.detail.shmQuaternaryTable().clear(entry);
        } else if (type.equals("bhp")) {
            entry.detail.bhpTable().clear(entry);
            entry.detail.bhpSecondaryTable().clear(entry);
        } else if (type.equals("mho")) {
            entry.detail.mhoTable().delete(entry);
        } else if (type.equals("mpr")) {
            entry.detail.mprTable().delete(entry);
        } else if (type.equals("cpf")) {
            entry.detail.cpfTable().clear(entry);

        } else if (type.equals("bsh")) {
            entry.detail.bshTable().clear(entry);

        } else if (type.equals("ist")) {
            entry.detail.istTable().clear(entry);

        } else if (type.equals("krt")) {
            entry.detail.krtTable().delete(entry);
        } else if (type.equals("cfl")) {
            entry.detail.cflTable().clear(entry);
        } else if (type.equals("hdv")) {
            entry.detail.hdvTable().delete(entry);
        } else if (type.equals("hey")) {
            entry.detail.heyTable().clear(entry);
        } else if (type.equals("heq")) {
            entry.detail.heqTable().delete(entry);
        } else if (type.equals("rev")) {
            entry.detail.revTable().delete(entry);
        } else if (type.equals("bmh")) {
            entry.detail.bmhTable().delete(entry);
        } else if (type.equals("bmt")) {
            entry.detail.bmtPrimaryTable().delete(entry);

            entry.detail.bmtSecondaryTable().delete(entry);
        }
    }

    // reads size more bytes into the end of buf, shifting the old contents left
    private static void shiftBuffer(int size) throws IOException {
        byte[] temp = new byte[size];
        // A short read leaves the end of temp as zeros, so bytes past the end of the file read as
        // 0. A size above buf.length throws in arraycopy.
        bin.read(temp);
        // For example, size 26 moves bytes 26..4095 to 0..4069, and the new 26 bytes fill
        // 4070..4095.
        System.arraycopy(buf, size, buf, 0, buf.length - size);
        System.arraycopy(temp, 0, buf, buf.length - size, temp.length);
        // The reader restarts at bit 0, so any position held by the old br is lost.
        br = new SystemUtils.PriceBitReader(buf, 0);
    }


    /**
     * Filled by loadIndex and read by position in preload's custom-defined path.
     */
    public static ArrayList<String> entries = new ArrayList<String>();
    /**
     * Writes the first len bytes of bytes to the private file at path, with mode passed on to
     * openFileOutput. An IOException is printed and not rethrown.
     */
    public static void writeFile(byte[] bytes, int mode, String path, int len) {
            try {
                OutputStream output = new BufferedOutputStream(getContext()
                        .openFileOutput(path, mode));
                output.write(bytes, 0, len);
                output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

    }

    /**
     * The cast to T is erased at runtime, so a checked exception leaves as if unchecked. The
     * RuntimeException return type lets callers write "throw sneakyThrow(t)".
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
