/*
 * Stand-in for the DanmakuFlameMaster renderer, which no registry serves: reads the Bilibili form
 * <i><d p="time,type,size,color,...">text</d></i> (time in seconds, colour
 * as a decimal RGB) from the document the Bili loader read. A d without those four numbers is
 * skipped.
 */
package master.flame.danmaku.danmaku.parser.android;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.danmaku.parser.DanmakuFactory;

public class BiliDanmukuParser extends BaseDanmakuParser {

	@Override
	protected Danmakus parse() {
		Danmakus result = new Danmakus();
		if (mDataSource == null || !(mDataSource.data() instanceof Document)) {
			return result;
		}
		NodeList nodes = ((Document) mDataSource.data()).getElementsByTagName("d");
		for (int i = 0; i < nodes.getLength(); i++) {
			Element d = (Element) nodes.item(i);
			String[] p = d.getAttribute("p").split(",");
			try {
				BaseDanmaku item = DanmakuFactory.createDanmaku(Integer.parseInt(p[1].trim()));
				item.time = (long) (Float.parseFloat(p[0]) * 1000);
				item.textSize = Float.parseFloat(p[2]);
				item.textColor = (int) (Long.parseLong(p[3].trim()) | 0xFF000000L);
				item.text = d.getTextContent();
				result.addItem(item);
			} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
			}
		}
		return result;
	}
}
