/*
 * Fills the emoji popup grid from the application's face map and, on a tap, appends the chosen
 * emoji to the chat input as its key text with the face image drawn over it. Each grid item pairs
 * a key with a drawable resource id. The key appended on a tap is looked up by position in a
 * separate key list.
 */
package com.privedor.ui.popupwindow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.privedor.R;
import com.privedor.activity.VideoPlayActivity;
import com.privedor.adapter.ExpressionAdapter;
import com.privedor.application.UILApplication;
import com.privedor.bean.ComponetDefine;
import com.privedor.bean.Expression;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

/**
 * 表情
 */
public class ExpressionPopupWindowHandle
{

    private static class SingletonHolder
    {
        private static ExpressionPopupWindowHandle INSTANCE = new ExpressionPopupWindowHandle();
    }

    private ExpressionPopupWindowHandle()
    {
    }

    public static ExpressionPopupWindowHandle getInstance()
    {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 表情页面初始化
     *
     * @param define
     * @param view
     * @param window
     */
    public void loadFacePage(ComponetDefine define, View view, PopupWindow window)
    {
        Context context =define.context;
        GridView gridView = (GridView) view.findViewById(R.id.gridview);

        List<Expression> lstItems = new ArrayList<Expression>();
        // Grid order follows the map's iteration order, and onItemClick takes the key from
        // getMFaceMapKeysByList at the same position, so both must list the faces in the same
        // order.
        Iterator<Entry<String, Integer>> iterator = UILApplication.getInstance().getFaceMap().entrySet().iterator();
        while (iterator.hasNext())
        {
            Entry<String, Integer> entry = iterator.next();
            Expression expression = new Expression();
            expression.setExpKey(entry.getKey());
            expression.setExpValue(entry.getValue());
            lstItems.add(expression);
        }

        ExpressionAdapter ex = new ExpressionAdapter(define.context, lstItems);
        gridView.setAdapter(ex);
        // Final copies so the anonymous listener can capture them.
        final Context context2 = context;
        final List<Expression> lstItems2 = lstItems;
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Expression exp = lstItems2.get(position);
                List<String> mFaceMapKeys = UILApplication.getInstance().getMFaceMapKeysByList();
                Bitmap bitmap = BitmapFactory.decodeResource(context2.getResources(), exp.getExpValue());
                ImageSpan imageSpan = new ImageSpan(context2, bitmap);
                String emojiStr = mFaceMapKeys.get(position);
                VideoPlayActivity activity = ((VideoPlayActivity) context2);
                // Input is capped at 20 characters, counting the raw key text: with 16 characters
                // typed, a 5-character key gives 21 and is refused, while with 15 typed it gives
                // exactly 20 and is accepted.
                if ((activity.liaotian_msg.getText().length() + emojiStr.length()) > 20)
                {
                    Toast.makeText(activity, "输入框已满,无法添加表情", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    SpannableString spannableString = new SpannableString(emojiStr);
                    // The image covers the key from its first { through its first }, so each key
                    // needs both braces; any text outside them stays visible.
                    spannableString.setSpan(imageSpan, emojiStr.indexOf('{'), emojiStr.indexOf('}') + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    activity.liaotian_msg.append(spannableString);
                }
            }
        });
    }

}
