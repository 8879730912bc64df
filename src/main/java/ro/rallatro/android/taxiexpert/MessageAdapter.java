/*
 * Renders a chat-style list in which each item is a HashMap of string fields. The "tip" entry
 * chooses the look: "OUT" gets the bubble_yellow background with the right avatar, and any other
 * non-empty value gets bubble_white with the left avatar. A "tipUtilizator" of "driver" swaps the
 * person avatar for the taxi icon. Each key in fieldNames is then copied, as HTML, into the
 * TextView at the same index of viewIds. Rows are recycled, so settings made for one message carry
 * over unless the next one overwrites them.
 */
package ro.rallatro.android.taxiexpert;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

class MessageAdapter extends BaseAdapter {
    Context context;
    /**
     * Each element must be a HashMap from field name to String, because getView casts it without
     * checking.
     */
    private ArrayList messages;
    /**
     * Parallel to viewIds: the value under fieldNames[k] is shown in the view whose id is
     * viewIds[k].
     */
    String[] fieldNames;
    int[] viewIds;
    int layoutRes;

    public MessageAdapter(Context context, ArrayList messages, int layout, String[] fieldNames, int[] viewIds) {
        this.context = context;
        this.messages = messages;
        this.fieldNames = fieldNames;
        this.viewIds = viewIds;
        this.layoutRes = layout;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int i) {
        return messages.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The row is inflated without a parent, so layout parameters declared on the layout's
            // root are not applied.
            view = inflater.inflate(layoutRes, null);
        }
        HashMap mess = (HashMap) messages.get(i);
        String messType = (String) mess.get("tip");
        String systemUserType = (String) mess.get("tipUtilizator");
        // With no type, the alignment, avatars and background are left as they were. For a
        // recycled row, that means those of the message shown there before.
        if (!TextUtils.isEmpty(messType)) {
            ImageView imgAvatarLeft = (ImageView) view.findViewById(R.id.avatar_left);
            ImageView imgAvatarRight = (ImageView) view.findViewById(R.id.avatar_right);
            TextView txtSender = (TextView) view.findViewById(R.id.utilizator);
            TextView txtDateTime = (TextView) view.findViewById(R.id.dataOra);
            RelativeLayout layItem = (RelativeLayout) view.findViewById(R.id.item);
            // For "OUT", the utilizator view is aligned to the right and the dataOra view to the
            // left.
            if (messType.equals("OUT")) {
                // out message
                RelativeLayout.LayoutParams layoutParams =
                        new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                txtSender.setLayoutParams(layoutParams);

                layoutParams =
                        new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                txtDateTime.setLayoutParams(layoutParams);

                // The layout params were replaced in code, so a new layout pass is requested for
                // the item.
                layItem.requestLayout();

                imgAvatarLeft.setVisibility(View.GONE);
                imgAvatarRight.setVisibility(View.VISIBLE);
                layItem.setBackgroundDrawable(view.getResources().getDrawable(R.drawable.bubble_yellow));
                // TextUtils.isEmpty guards against a missing key. Any value other than "driver"
                // gets the person icon.
                if (!TextUtils.isEmpty(systemUserType) && systemUserType.equals("driver")) {
                    Drawable vehicle = view.getResources().getDrawable(R.drawable.taxi_white);
                    imgAvatarRight.setImageDrawable(vehicle);
                }
                else {
                    Drawable person = view.getResources().getDrawable(R.drawable.ic_person);
                    imgAvatarRight.setImageDrawable(person);
                }
            } else {
                // in message
                RelativeLayout.LayoutParams layoutParams =
                        new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Mirrors the branch above: utilizator on the left, dataOra on the right,
                // bubble_white background and the left avatar.
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                txtSender.setLayoutParams(layoutParams);

                layoutParams =
                        new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                txtDateTime.setLayoutParams(layoutParams);

                layItem.requestLayout();

                imgAvatarLeft.setVisibility(View.VISIBLE);
                imgAvatarRight.setVisibility(View.GONE);
                layItem.setBackgroundDrawable(view.getResources().getDrawable(R.drawable.bubble_white));
                if (!TextUtils.isEmpty(systemUserType) && systemUserType.equals("driver")) {
                    Drawable vehicle = view.getResources().getDrawable(R.drawable.taxi_white);
                    imgAvatarLeft.setImageDrawable(vehicle);
                }
                else {
                    Drawable person = view.getResources().getDrawable(R.drawable.ic_person);
                    imgAvatarLeft.setImageDrawable(person);
                }
            }
        }
        // With fieldNames {a, b} and viewIds {x, y}, the value under key a goes into view x and
        // the value under b into y. A missing or empty value clears the view, so a recycled row
        // does not show old text.
        for (int ndx = 0; ndx < fieldNames.length; ndx++) {
            TextView child = (TextView) view.findViewById(viewIds[ndx]);
            String text = (String) ((HashMap) messages.get(i)).get(fieldNames[ndx]);
            if (!TextUtils.isEmpty(text))
                child.setText(Html.fromHtml(text));
            else
                child.setText("");
        }
        // Fonts are applied again on every bind, whether the row was recycled or not.
        FontHelper.applyFont(context, view);
        return view;
    }
}
