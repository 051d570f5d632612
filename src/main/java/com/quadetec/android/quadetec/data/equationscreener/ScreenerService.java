/*
 * Sends a stock-screening query to the server and collects the reply rows. sendQuery clears the
 * shared results list and passes its arguments to QueryRequest, which writes the packet body.
 * QueryResponseHandler, registered for the current market when the class loads, appends each reply
 * packet's rows to that list. It hands the whole list to the static listener once a packet arrives
 * with limit 0.
 */
package com.quadetec.android.quadetec.data.equationscreener;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.client.CallbackRegistry;
import com.quadetec.android.quadetec.data.client.PacketSender;
import com.quadetec.android.quadetec.data.util.SystemUtils;

import java.util.ArrayList;
import java.util.List;

public class ScreenerService {
	public interface ResultListener {
		public void onResult(int recordCount, List<ResultRow> resultRows, int searchCounts, String progressKey);
	}
	static {
		if (Quadetec.isUsMarket()) {
			CallbackRegistry.register(SystemUtils.MessageType.EOD, 1, new QueryResponseHandler());
		} else if (Quadetec.isTaiwanMarket()) {
			CallbackRegistry.register(SystemUtils.MessageType.EOD, 2, new QueryResponseHandler());
        } else if (Quadetec.isChinaMarket()) {
        	CallbackRegistry.register(SystemUtils.MessageType.EOD, 3, new QueryResponseHandler());
		}
		
		results = new ArrayList<ResultRow>();
	}
	
	static ResultListener evaluator;
	static List<ResultRow>results;
	public static void setEvaluator(ResultListener evaluator) {
		ScreenerService.evaluator = evaluator;
	}
	
	public static void sendQuery(int type, List<String> symbols, String conditions) {
		results.clear();
		// The arguments are packed in the order fillPacket casts them back: type, symbol array,
		// conditions.
		PacketSender.sendPacketDefault(
				new QueryRequest(),
				new Object[] { type, symbols.toArray(new String[symbols.size()]), conditions });		
	}

	private static class QueryRequest implements PacketSender.PacketWriter {
		@Override
		public void fillPacket(SystemUtils.PacketData packet) {
			// Writing starts at bit 40, after a five-byte header that writeHeader fills once the
			// body length, rounded up to whole bytes, is known.
			SystemUtils.BitWriter bitOf8Writer = new SystemUtils.BitWriter(packet.bytes, 40);
			int type = (Integer) packet.args[0];
			String[] symbols = (String[]) packet.args[1];
			String conditions = (String)packet.args[2];

			bitOf8Writer.writeBits(16, 0x03);
			bitOf8Writer.writeBits(8, 0x80);
			bitOf8Writer.writeBits(16, type);
			// Body length in bytes is 5 for the type, count, length and trailing zero fields, plus
			// 6 per symbol, plus the condition length. For example, 2 symbols and a 10-character
			// condition give 27.
			bitOf8Writer.writeBits(16, 5 + 6 * symbols.length+conditions.length());
			bitOf8Writer.writeBits(8, type);
			bitOf8Writer.writeBits(8, symbols.length);
			for (int i = 0; i < symbols.length; i++) {
				bitOf8Writer.writeFixedString(symbols[i], 6);
			}
			
			int len=conditions.length();
			bitOf8Writer.writeBits(16, len);
			bitOf8Writer.writeFixedString(conditions, len);
			bitOf8Writer.writeBits(8, 0);
			if (Quadetec.isUsMarket()) {
				PacketSender.writeHeader(bitOf8Writer.data, (bitOf8Writer.position + 7) / 8, SystemUtils.MessageType.EOD, 1);
			} else if (Quadetec.isTaiwanMarket()) {
				PacketSender.writeHeader(bitOf8Writer.data, (bitOf8Writer.position + 7) / 8, SystemUtils.MessageType.EOD, 2);
            } else if (Quadetec.isChinaMarket()) {
            	PacketSender.writeHeader(bitOf8Writer.data, (bitOf8Writer.position + 7) / 8, SystemUtils.MessageType.EOD, 3);
            }
		}
	}

	public static class QueryResponseHandler implements CallbackRegistry.Callback {
		@Override
		public void onResult(SystemUtils.PacketHeader packetHeader) {
			SystemUtils.BitReader bitOf8Reader = new SystemUtils.BitReader(packetHeader.bytes, packetHeader.offset * 8);

			// The first 16 bits give the block length, and startIndex marks the bit after them so
			// the bytes consumed can be measured.
			int PID = bitOf8Reader.readBits(16);
			int startIndex = bitOf8Reader.position;
			int Type = bitOf8Reader.readBits(8);
			int Count = bitOf8Reader.readBits(16);
			int progressIndex = bitOf8Reader.readBits(16);
			
			String progressKey="";
			// Type, Count and progressIndex take 5 bytes, so a larger block length means a UTF-8
			// progress key follows, and bytes left after it are skipped. Example: with length 12,
			// if the key read takes 4 bytes, 3 bytes are skipped.
			if(PID>(bitOf8Reader.position-startIndex)/8)
			{
				progressKey=bitOf8Reader.readUtf8String();
				int remain=PID-(bitOf8Reader.position-startIndex)/8;
				if(PID>(bitOf8Reader.position-startIndex)/8)
					bitOf8Reader.skipBits(remain*8);  //如果PID大於目前已讀的長度就跳過剩餘的(8*剩餘的)
		        }
			// Count and Type are read again here, replacing the values read above, and this Type
			// is what the listener receives.
			Count = bitOf8Reader.readBits(16);
			Type = bitOf8Reader.readBits(8);
			int total = bitOf8Reader.readBits(8);
			for (int i = 0; i < total; i++) {
				ResultRow row = new ResultRow();
				String symbol= bitOf8Reader.readUtf8Fixed(6);
				int count = bitOf8Reader.readBits(16);
				row.setName(symbol);
				row.setCount(count);
				results.add(row);
			}

			String comment="";
			bitOf8Reader.skipBits(8);
			
			comment=bitOf8Reader.readUtf8Fixed(12);  //length of comment is fixed at 12

			// The comment applies only to the rows this packet added, which are the last total
			// entries of the shared list.
			for(int i=results.size()-total;i<results.size();i++)
				results.get(i).setComment(comment);

			// The listener gets Type as recordCount and progressIndex as searchCounts.
			if (packetHeader.limit == 0 && evaluator != null) {
				evaluator.onResult( Type,  results , progressIndex, progressKey);
			}
		}
	}
	
	public static class ResultRow {
		String name;
		int count;
		String comment;
		
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public int getCount() {
			return count;
		}
		public void setCount(int count) {
			this.count = count;
		}
		public String getComment() {
			return comment;
		}
		public void setComment(String comment) {
			this.comment = comment;
		}		
		
	}
}
