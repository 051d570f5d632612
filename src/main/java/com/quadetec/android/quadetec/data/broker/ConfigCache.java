/*
 * Keeps a map from report-type code to default period, loaded from a stored preference string set
 * when the class loads and updated from the server. Loading the class registers the response
 * handler for Command code 25 and parses each stored "key:value" entry into the map.
 * sendConfigRequest sends the stored plain-number entry to the server. The response carries a
 * 16-bit value, then a count of (8-bit type, 16-bit period) pairs; these are merged into the map
 * and the whole set is written back to the preference store.
 */
package com.quadetec.android.quadetec.data.broker;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.client.CallbackRegistry;
import com.quadetec.android.quadetec.data.client.PacketSender;
import com.quadetec.android.quadetec.data.util.PreferenceStore;
import com.quadetec.android.quadetec.data.util.SystemUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ConfigCache {
	private static Set<String> configEntries = new HashSet<String>();
	private static Set<String> pendingEntries = new HashSet<String>();
	private static Map<Integer,Integer> valueMap=new HashMap<Integer, Integer>();
	
	static {		
		// Registration happens only once this class is first loaded, so responses with this code
		// are handled only after some code has touched ConfigCache.
		CallbackRegistry.register(SystemUtils.MessageType.Command, 25, new ConfigResponse());		
		configEntries = PreferenceStore.getInstance(Quadetec.getAppContext()).getStringSet();
		// stored entries are "key:value" pairs plus one plain number
		for (String item : configEntries) {
			if(item.contains(":")){
				String key=item.split(":")[0];
				String Value=item.split(":")[1];
				// Both halves go through parseInt, so a non-numeric stored part throws
				// NumberFormatException while the class is initialising.
				valueMap.put(Integer.parseInt(key), Integer.parseInt(Value));
			}
		}
	}	
	
	public static void sendConfigRequest() {
		ConfigRequest request = new ConfigRequest();
		PacketSender.sendPacketDefault(request, null);
	}
	
	public static int getDefaultPeriod(){
		// Re-reads the store on each call, so the value the response most recently saved is
		// returned; if no entry lacks a colon, 33 is returned.
		configEntries = PreferenceStore.getInstance(Quadetec.getAppContext()).getStringSet();
		for (String item : configEntries) {
			if(!item.contains(":")){
			    return Integer.parseInt(item);
			}
		}
		return 33;
	}
	
	public static Map<Integer,Integer> getValueMap(){
		return valueMap;
	}
	
	public enum ReportType {
		None, CombineBalance, AccCombineIncome, CombineKeyRatio, AccCombineCashFlow, Balance, AccIncome, KeyRatio, AccCashFlow
	}
	
	private static class ConfigResponse implements CallbackRegistry.Callback {
		@Override
		public void onResult(SystemUtils.PacketHeader header) {
			SystemUtils.BitReader reader = new SystemUtils.BitReader(header.bytes, header.offset * 8);
			int version = reader.readBits(16);
			int reportTypeCount = reader.readBits(8);
			for (int i = 0; i < reportTypeCount; i++) {
				int reportType = reader.readBits(8);
				int defaultPeriod = reader.readBits(16);
				valueMap.put(reportType, defaultPeriod);
			}
			pendingEntries.clear();
			// Keys are written by counting from 1 to the map size, so the saved set matches the
			// map only while the type codes run 1..N without gaps.
			for(int i=1;i<=valueMap.size();i++){
				pendingEntries.add(i+":"+valueMap.get(i));
			}
			// The 16-bit value from the response is saved as the single colon-free entry, which
			// getDefaultPeriod later returns.
			pendingEntries.add(String.valueOf(version));
			PreferenceStore.getInstance(Quadetec.getAppContext()).setStringSet(pendingEntries);
		}
	}
	
	private static class ConfigRequest implements PacketSender.PacketWriter {
		@Override
		public void fillPacket(SystemUtils.PacketData packet) {
			// Writing starts at bit 40, leaving the first five bytes for the header that
			// writeHeader fills in.
			SystemUtils.BitWriter msg = new SystemUtils.BitWriter(packet.bytes, 5 * Byte.SIZE);
			msg.writeBits(16, getDefaultPeriod());
			// Rounds the bit position up to whole bytes: 40 header bits plus 16 body bits is 56,
			// which gives 7 bytes.
			PacketSender.writeHeader(msg.data, (msg.position + 7) / 8, SystemUtils.MessageType.Command, 25);
		}
	}

}
