/*
 * Stand-in for the DanmakuFlameMaster renderer, which no registry serves: gives the loader for a file form.
 * The one form here is Bilibili's XML, read into a DOM document; any other tag gives null.
 */
package master.flame.danmaku.danmaku.loader.android;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.parser.IDataSource;

public class DanmakuLoaderFactory {
	public static final String TAG_BILI = "bili";

	public static ILoader create(String tag) {
		return TAG_BILI.equalsIgnoreCase(tag) ? new BiliLoader() : null;
	}

	private static class BiliLoader implements ILoader {
		private IDataSource<Document> dataSource;

		@Override
		public void load(InputStream in) throws IllegalDataException {
			try {
				final Document document = DocumentBuilderFactory.newInstance()
						.newDocumentBuilder().parse(in);
				dataSource = new IDataSource<Document>() {
					@Override
					public Document data() {
						return document;
					}
				};
			} catch (Exception e) {
				throw new IllegalDataException(e);
			} finally {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}

		@Override
		public IDataSource<?> getDataSource() {
			return dataSource;
		}
	}
}
