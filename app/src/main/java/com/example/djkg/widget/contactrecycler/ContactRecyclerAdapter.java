/*
 * Feeds a sticky-header RecyclerView of cities where position 0 offers the located city, position
 * 1 shows up to six recent cities parsed from the "area"/"history" preference as a JSON array of
 * name/code objects, and each later position p shows mDataList entry p - 2. Picking a city in row
 * 0 or 1 passes its code to isInList, which checks it against each entry's fcitycode. A match sets
 * result 1 with "name" and "code" extras and finishes the host; otherwise a dialog appears, so the
 * context must be both a BaseActivity and a BaseView. Header ids and getPositionForSection key on
 * each entry's first pinyin character.
 */
package com.example.djkg.widget.contactrecycler;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.djkg.R;
import com.example.djkg.base.BaseActivity;
import com.example.djkg.base.BaseView;
import com.example.djkg.util.GetResourcesUtil;
import com.example.djkg.util.SharedPreferencesManager;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ContactRecyclerAdapter extends RecyclerView.Adapter<ContactRecyclerAdapter.ViewHolder> implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Kept by reference as passed to the constructor; every row from position 2 on, the header
     * letters, isInList and getPositionForSection all read this same list.
     */
    private List<InfoBean> mDataList;;
    private OnRecyclerViewListener onRecyclerViewListener;

    /**
     * Row-0 defaults used until setLocation replaces them; key is the code that isInList checks
     * when the row-0 box is tapped.
     */
    private String location = "温州市";
    private String key = "3303";

    public ContactRecyclerAdapter(Context context, List<InfoBean> mDataList) {
        this.mDataList = mDataList;
        this.context = context;
    }

    public void setOnRecyclerViewListener(OnRecyclerViewListener onRecyclerViewListener) {
        this.onRecyclerViewListener = onRecyclerViewListener;
    }

    /**
     * Replaces the row-0 city and its code, then rebinds every row through notifyDataSetChanged so
     * the new name is drawn.
     */
    public void setLocation(String location,String key){
        this.location = location;
        this.key = key;
        notifyDataSetChanged();
    }

    @Override
    public ContactRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Cast to LinearLayout because the ViewHolder constructor takes one, so the item layout's
        // root must be a LinearLayout or this throws ClassCastException.
        LinearLayout v = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_recycler_item, parent, false);
        return new ViewHolder(v);
    }

    /**
     * Shared across all bindings: historyArray is reassigned whenever row 1 binds and is read
     * later by the history click listener to turn a tapped box into a name and code. lastCheckBox
     * holds the box most recently tapped through that listener.
     */
    JSONArray historyArray = null;
    CheckBox lastCheckBox = null;

    @Override
    public void onBindViewHolder(ContactRecyclerAdapter.ViewHolder holder, int position) {

        // One listener serves all six boxes, and the tapped view's id picks the history index: box
        // 1 reads index 0, through box 6 reading index 5.
        View.OnClickListener chooseListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A CheckBox has already flipped its checked state when onClick runs, so the
                // colour follows the new state: white when checked, appBg otherwise.
                lastCheckBox = ((CheckBox)view);
                lastCheckBox.setTextColor(lastCheckBox.isChecked() ? GetResourcesUtil.getColor(context,R.color.white):GetResourcesUtil.getColor(context,R.color.appBg));
                String name = "";
                String code = "";
                Intent intent = new Intent();
                if (historyArray != null) {
                    switch (view.getId()) {
                        case R.id.cri_cb_choosen1:
                            try {
                                name = historyArray.getJSONObject(0).getString("name");
                                code = historyArray.getJSONObject(0).getString("code");
                            } catch (JSONException e) {
                                // A JSONException (missing index or key) is only logged; name and
                                // code keep their earlier values and the lookup below still runs
                                // with them.
                                e.printStackTrace();
                            }
                            break;
                        case R.id.cri_cb_choosen2:
                            try {
                                name = historyArray.getJSONObject(1).getString("name");
                                code = historyArray.getJSONObject(1).getString("code");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case R.id.cri_cb_choosen3:
                            try {
                                name = historyArray.getJSONObject(2).getString("name");
                                code = historyArray.getJSONObject(2).getString("code");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case R.id.cri_cb_choosen4:
                            try {
                                name = historyArray.getJSONObject(3).getString("name");
                                code = historyArray.getJSONObject(3).getString("code");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case R.id.cri_cb_choosen5:
                            try {
                                name = historyArray.getJSONObject(4).getString("name");
                                code = historyArray.getJSONObject(4).getString("code");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case R.id.cri_cb_choosen6:
                            try {
                                name = historyArray.getJSONObject(5).getString("name");
                                code = historyArray.getJSONObject(5).getString("code");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                }

                // The code must equal some fcitycode in mDataList. Result code 1 with the name and
                // code extras goes back to the activity that started the host, which then closes.
                if(isInList(code)) {
                    intent.putExtra("name", name);
                    intent.putExtra("code", code);
                    ((BaseActivity) context).setResult(1, intent);
                    ((BaseActivity) context).finish();
                }else {
                    // lastCheckBox is the box just tapped, so this undoes its toggle and restores
                    // appBg text before the out-of-range dialog is shown.
                    if (lastCheckBox != null) {
                        lastCheckBox.setChecked(false);
                        lastCheckBox.setTextColor(lastCheckBox.isChecked() ? GetResourcesUtil.getColor(context, R.color.white) : GetResourcesUtil.getColor(context, R.color.appBg));
                    }
                    ((BaseView) context).showDialog("选择城市不在服务范围", "", "确定", null, null);
                }
            }
        };

        // Set on every bind, even for rows from 2 on where the boxes end up GONE; for row 0, box 1
        // is given its own listener below, which replaces this one.
        holder.cbChoose1.setOnClickListener(chooseListener);
        holder.cbChoose2.setOnClickListener(chooseListener);
        holder.cbChoose3.setOnClickListener(chooseListener);
        holder.cbChoose4.setOnClickListener(chooseListener);
        holder.cbChoose5.setOnClickListener(chooseListener);
        holder.cbChoose6.setOnClickListener(chooseListener);

        // Captured at bind time and handed to OnRecyclerViewListener on row taps; it only changes
        // when the row is bound again.
        holder.vhPosition = holder.getAdapterPosition();
        // Reset because holders are recycled and row 0 leaves box 1 checked with white text;
        // without this a reused holder could show a checked box in another row.
        holder.cbChoose1.setChecked(false);
        holder.cbChoose1.setTextColor(GetResourcesUtil.getColor(context,R.color.appBg));
        // Row 0 shows only box 1, pre-checked and labelled with location; boxes 2 and 3 are
        // INVISIBLE, so they keep their space in the layout, while boxes 4 to 6 are GONE.
        if (position == 0){
            holder.tvName.setVisibility(View.GONE);
            holder.cbChoose1.setChecked(true);
            holder.cbChoose1.setClickable(false);
            holder.cbChoose1.setTextColor(0xffffffff);
            holder.cbChoose1.setVisibility(View.VISIBLE);
            holder.cbChoose2.setVisibility(View.INVISIBLE);
            holder.cbChoose3.setVisibility(View.INVISIBLE);
            holder.cbChoose4.setVisibility(View.GONE);
            holder.cbChoose5.setVisibility(View.GONE);
            holder.cbChoose6.setVisibility(View.GONE);
            holder.cbChoose1.setText(location);
            // A tap flips the pre-checked box to unchecked, so its text turns appBg. A key found
            // in the list returns location and key; otherwise the box is re-checked and turned
            // white again before the dialog appears.
            holder.cbChoose1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((CheckBox)v).setTextColor(((CheckBox)v).isChecked() ? GetResourcesUtil.getColor(context,R.color.white) : GetResourcesUtil.getColor(context,R.color.appBg));
                    if(isInList(key)) {
                        Intent intent = new Intent();
                        intent.putExtra("name", location);
                        intent.putExtra("code", key);
                        ((BaseActivity) context).setResult(1, intent);
                        ((BaseActivity) context).finish();
                    }else{
                        ((CheckBox)v).setChecked(true);
                        ((CheckBox)v).setTextColor(((CheckBox)v).isChecked() ? GetResourcesUtil.getColor(context,R.color.white):GetResourcesUtil.getColor(context,R.color.appBg));
                        ((BaseView)context).showDialog("当前定位城市不在服务范围","","确定",null,null);
                    }
                }
            });
        }else if (position == 1){
            // Read and parsed on every bind of row 1, so a changed preference shows after the next
            // rebind. Text that is not a JSON array throws into the catch below, leaving whatever
            // visibility the recycled holder already had.
            String str = SharedPreferencesManager.getInstance().getData(context,"area","history");
            try {
                 // Assigning the shared field rather than a local is what lets the history click
                 // listener resolve the tapped box later.
                 historyArray = new JSONArray(str);
                if (historyArray != null) {
                    // An empty history hides the whole row, including the name text.
                    if (historyArray.length() == 0) {
                        holder.tvName.setVisibility(View.GONE);
                        holder.cbChoose1.setVisibility(View.GONE);
                        holder.cbChoose2.setVisibility(View.GONE);
                        holder.cbChoose3.setVisibility(View.GONE);
                        holder.cbChoose4.setVisibility(View.GONE);
                        holder.cbChoose5.setVisibility(View.GONE);
                        holder.cbChoose6.setVisibility(View.GONE);
                    } else {
                        // Counts 1 to 3 fill the first boxes, mark the other boxes up to 3
                        // INVISIBLE and hide 4 to 6; counts 4 to 6 also fill boxes from 4 and mark
                        // the unused ones INVISIBLE. For example, 5 entries fill boxes 1 to 5 from
                        // indices 0 to 4 and leave box 6 INVISIBLE.
                        switch (historyArray.length()) {
                            case 1:
                                holder.tvName.setVisibility(View.GONE);
                                holder.cbChoose1.setVisibility(View.VISIBLE);
                                // Set back to true because row 0 calls setClickable(false) on box
                                // 1 and the holder may have been reused from there.
                                holder.cbChoose1.setClickable(true);
                                holder.cbChoose1.setText(historyArray.getJSONObject(0).getString("name"));
                                holder.cbChoose2.setVisibility(View.INVISIBLE);
                                holder.cbChoose3.setVisibility(View.INVISIBLE);
                                holder.cbChoose4.setVisibility(View.GONE);
                                holder.cbChoose5.setVisibility(View.GONE);
                                holder.cbChoose6.setVisibility(View.GONE);

                                break;
                            case 2:
                                holder.tvName.setVisibility(View.GONE);
                                holder.cbChoose1.setVisibility(View.VISIBLE);
                                holder.cbChoose1.setClickable(true);
                                holder.cbChoose1.setText(historyArray.getJSONObject(0).getString("name"));
                                holder.cbChoose2.setVisibility(View.VISIBLE);
                                holder.cbChoose2.setText(historyArray.getJSONObject(1).getString("name"));
                                holder.cbChoose3.setVisibility(View.INVISIBLE);
                                holder.cbChoose4.setVisibility(View.GONE);
                                holder.cbChoose5.setVisibility(View.GONE);
                                holder.cbChoose6.setVisibility(View.GONE);
                                break;
                            case 3:
                                holder.tvName.setVisibility(View.GONE);
                                holder.cbChoose1.setVisibility(View.VISIBLE);
                                holder.cbChoose1.setClickable(true);
                                holder.cbChoose1.setText(historyArray.getJSONObject(0).getString("name"));
                                holder.cbChoose2.setVisibility(View.VISIBLE);
                                holder.cbChoose2.setText(historyArray.getJSONObject(1).getString("name"));
                                holder.cbChoose3.setVisibility(View.VISIBLE);
                                holder.cbChoose3.setText(historyArray.getJSONObject(2).getString("name"));
                                holder.cbChoose4.setVisibility(View.GONE);
                                holder.cbChoose5.setVisibility(View.GONE);
                                holder.cbChoose6.setVisibility(View.GONE);
                                break;
                            case 4:
                                holder.tvName.setVisibility(View.GONE);
                                holder.cbChoose1.setVisibility(View.VISIBLE);
                                holder.cbChoose1.setClickable(true);
                                holder.cbChoose1.setText(historyArray.getJSONObject(0).getString("name"));
                                holder.cbChoose2.setVisibility(View.VISIBLE);
                                holder.cbChoose2.setText(historyArray.getJSONObject(1).getString("name"));
                                holder.cbChoose3.setVisibility(View.VISIBLE);
                                holder.cbChoose3.setText(historyArray.getJSONObject(2).getString("name"));
                                holder.cbChoose4.setVisibility(View.VISIBLE);
                                holder.cbChoose4.setText(historyArray.getJSONObject(3).getString("name"));
                                holder.cbChoose5.setVisibility(View.INVISIBLE);
                                holder.cbChoose6.setVisibility(View.INVISIBLE);
                                break;
                            case 5:
                                holder.tvName.setVisibility(View.GONE);
                                holder.cbChoose1.setVisibility(View.VISIBLE);
                                holder.cbChoose1.setClickable(true);
                                holder.cbChoose1.setText(historyArray.getJSONObject(0).getString("name"));
                                holder.cbChoose2.setVisibility(View.VISIBLE);
                                holder.cbChoose2.setText(historyArray.getJSONObject(1).getString("name"));
                                holder.cbChoose3.setVisibility(View.VISIBLE);
                                holder.cbChoose3.setText(historyArray.getJSONObject(2).getString("name"));
                                holder.cbChoose4.setVisibility(View.VISIBLE);
                                holder.cbChoose4.setText(historyArray.getJSONObject(3).getString("name"));
                                holder.cbChoose5.setVisibility(View.VISIBLE);
                                holder.cbChoose5.setText(historyArray.getJSONObject(4).getString("name"));
                                holder.cbChoose6.setVisibility(View.INVISIBLE);
                                break;
                            case 6:
                                holder.tvName.setVisibility(View.GONE);
                                holder.cbChoose1.setVisibility(View.VISIBLE);
                                holder.cbChoose1.setClickable(true);
                                holder.cbChoose1.setText(historyArray.getJSONObject(0).getString("name"));
                                holder.cbChoose2.setVisibility(View.VISIBLE);
                                holder.cbChoose2.setText(historyArray.getJSONObject(1).getString("name"));
                                holder.cbChoose3.setVisibility(View.VISIBLE);
                                holder.cbChoose3.setText(historyArray.getJSONObject(2).getString("name"));
                                holder.cbChoose4.setVisibility(View.VISIBLE);
                                holder.cbChoose4.setText(historyArray.getJSONObject(3).getString("name"));
                                holder.cbChoose5.setVisibility(View.VISIBLE);
                                holder.cbChoose5.setText(historyArray.getJSONObject(4).getString("name"));
                                holder.cbChoose6.setVisibility(View.VISIBLE);
                                holder.cbChoose6.setText(historyArray.getJSONObject(5).getString("name"));
                                break;
                            // More than six entries match no case, so the whole row is hidden
                            // rather than showing part of the history.
                            default:
                                holder.tvName.setVisibility(View.GONE);
                                holder.cbChoose1.setVisibility(View.GONE);
                                holder.cbChoose2.setVisibility(View.GONE);
                                holder.cbChoose3.setVisibility(View.GONE);
                                holder.cbChoose4.setVisibility(View.GONE);
                                holder.cbChoose5.setVisibility(View.GONE);
                                holder.cbChoose6.setVisibility(View.GONE);
                                break;
                        }
                    }
                }else{
                    holder.tvName.setVisibility(View.GONE);
                    holder.cbChoose1.setVisibility(View.GONE);
                    holder.cbChoose2.setVisibility(View.GONE);
                    holder.cbChoose3.setVisibility(View.GONE);
                    holder.cbChoose4.setVisibility(View.GONE);
                    holder.cbChoose5.setVisibility(View.GONE);
                    holder.cbChoose6.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }else {
            // Ordinary rows show only the name text. Position p reads mDataList index p - 2, so
            // position 2 shows index 0.
            holder.cbChoose1.setVisibility(View.GONE);
            holder.cbChoose2.setVisibility(View.GONE);
            holder.cbChoose3.setVisibility(View.GONE);
            holder.cbChoose4.setVisibility(View.GONE);
            holder.cbChoose5.setVisibility(View.GONE);
            holder.cbChoose6.setVisibility(View.GONE);
            holder.tvName.setVisibility(View.VISIBLE);
            holder.tvName.setText(mDataList.get(position - 2).getName());
        }
    }

    // 前两行为定位城市和最近访问城市
    @Override
    public int getItemCount() {
        // An empty mDataList still yields 2 rows.
        return mDataList.size() + 2;
    }

    @Override
    public long getHeaderId(int position) {
        // The fixed rows return the code of their label's first character, which keeps their two
        // ids apart. Other rows use the first pinyin character, for example pinyin "wenzhou" gives
        // 'w' (119), and adjacent rows with the same id share one header.
        if (position == 0) {
            return "已定位城市".charAt(0);
        }else if (position == 1){
            return "最近访问城市".charAt(0);
        }
        return getItemSortLetter(position - 2).charAt(0);
    }

    /**
     * Takes an index into mDataList, not an adapter position, so callers subtract 2 first. An
     * empty pinyin string makes substring(0,1) throw StringIndexOutOfBoundsException.
     */
    public String getItemSortLetter(int position){
        return mDataList.get(position).getPinyin().substring(0,1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        // onBindHeaderViewHolder casts this view straight to TextView, so the header layout's root
        // must be a TextView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_recycler_header, parent, false);
        //noinspection ResourceType
        return new RecyclerView.ViewHolder(view) {
        };
    }

    /**
     * Each fcitycode is turned into text with "" + before comparing, so fcitycode 3303 matches
     * "3303". The whole list is scanned without stopping early, and an empty list or a null code
     * gives false.
     */
    public boolean isInList(String code) {
        boolean result = false;
        for (InfoBean infoBean : mDataList){
            if((""+infoBean.fcitycode).equals(code)){
                result = true;
            }
        }
        return result;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Rows 0 and 1 get their full label on a white background; every other row shows the
        // one-character sort letter from getItemSortLetter.
        TextView textView = (TextView) holder.itemView;
        String showValue = "";
        if (position == 0){
            textView.setText("已定位城市");
            textView.setBackgroundColor(GetResourcesUtil.getColor(context,R.color.white));
        }else
        if (position == 1){
            textView.setText("最近访问城市");
            textView.setBackgroundColor(GetResourcesUtil.getColor(context,R.color.white));
        }else {
            showValue = getItemSortLetter(position - 2);
            textView.setText(showValue);
        }
    }

    /**
     * Holds the row's name text and six choice boxes; rows 0 and 1 use the boxes, and every other
     * row uses only tvName.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public TextView tvName;
        public CheckBox cbChoose1;
        public CheckBox cbChoose2;
        public CheckBox cbChoose3;
        public CheckBox cbChoose4;
        public CheckBox cbChoose5;
        public CheckBox cbChoose6;
        public int vhPosition;

        public ViewHolder(LinearLayout v) {
            super(v);
            tvName = (TextView) v.findViewById(R.id.item_name);
            cbChoose1 = (CheckBox) v.findViewById(R.id.cri_cb_choosen1);
            cbChoose2 = (CheckBox) v.findViewById(R.id.cri_cb_choosen2);
            cbChoose3 = (CheckBox) v.findViewById(R.id.cri_cb_choosen3);
            cbChoose4 = (CheckBox) v.findViewById(R.id.cri_cb_choosen4);
            cbChoose5 = (CheckBox) v.findViewById(R.id.cri_cb_choosen5);
            cbChoose6 = (CheckBox) v.findViewById(R.id.cri_cb_choosen6);
            // Taps on the row itself reach OnRecyclerViewListener with the vhPosition stored at
            // bind time; taps on a clickable box go to that box's own listener instead.
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (onRecyclerViewListener != null) {
                onRecyclerViewListener.onItemClick(vhPosition);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (onRecyclerViewListener != null) {
                onRecyclerViewListener.onItemLongClick(vhPosition);
            }
            // Returns false whatever the listener's onItemLongClick returns.
            return false;
        }
    }

    /**
     * Maps a character to an adapter position by linear scan, starting at 2 to skip the fixed
     * rows, and returns the first row whose pinyin begins with firstChar, or -1 if none does. With
     * pinyin [beijing, shanghai, suzhou], 's' gives index 1 + 2 = 3; the match is exact, so 'S'
     * would not find "shanghai".
     */
    public int getPositionForSection(char firstChar) {
        for (int i = 2; i < getItemCount(); i++) {
            char firstInit = mDataList.get(i - 2).getPinyin().charAt(0);
            if (firstInit == firstChar) {
                return i;
            }
        }
        return -1;
    }
}
