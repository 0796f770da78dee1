/*
 * Lists meeting participants behind a leading "添加" cell and caps how many cells are shown.
 * setImages keeps a full copy of the people in mRealData and builds mData, the display list, as a
 * blank MeetingPersonModel at index 0 followed by as many people as fit within maxImgCount. The
 * constructor calls it once, and callers call it again to replace the list. The view holder draws
 * index 0 as the add button, which alone forwards taps to the registered listener, and every other
 * index as an avatar with the person's name.
 */
package cn.com.selvodex.work.dygapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.selvodex.work.dygapp.R;
import cn.com.selvodex.work.dygapp.model.MeetingPersonModel;

import java.util.ArrayList;
import java.util.List;

public class AddPeopleAdapter extends RecyclerView.Adapter<AddPeopleAdapter.SelectedPicViewHolder> {

    /**
     * Every person passed to setImages, including any cut from the display; getRealData and
     * getRealCount read this list.
     */
    private List<MeetingPersonModel> mRealData;
    /**
     * Display list: index 0 is the add-cell placeholder, so the person at index k of the input
     * sits at position k+1.
     */
    private List<MeetingPersonModel> mData;
    private LayoutInflater mInflater;
    private Context mContext;
    //最多显示的个数，含“添加”按钮
    private int maxImgCount;
    //是否未达到最大个数
    private boolean isAdded;

    private OnRecyclerViewItemClickListener listener;

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Example with maxImgCount 5: 3 people give 4 cells, all shown; 7 people fail the size check
     * and only the first 4 are kept, giving 5 cells with the add cell. A maxImgCount below 1 makes
     * subList throw.
     */
    public void setImages(List<MeetingPersonModel> imageItems) {
        mRealData = new ArrayList<>(imageItems);
        mData = new ArrayList<>();
        mData.add(new MeetingPersonModel());
        if (imageItems.size() < maxImgCount) {
            mData.addAll(imageItems);
            isAdded = true;
        } else {
            mData.addAll(imageItems.subList(0, maxImgCount - 1));
            isAdded = false;
        }
        // Redraws every cell because the whole display list was rebuilt.
        notifyDataSetChanged();
    }

    public List<MeetingPersonModel> getRealData() {
        return mRealData;
    }


    public AddPeopleAdapter(Context context, List<MeetingPersonModel> mImageItems, int maxImgCount) {
        mContext = context;
        this.maxImgCount = maxImgCount;
        mInflater = LayoutInflater.from(context);
        setImages(mImageItems);
    }

    @Override
    public AddPeopleAdapter.SelectedPicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        AddPeopleAdapter.SelectedPicViewHolder holder = new AddPeopleAdapter.SelectedPicViewHolder(mInflater.inflate(R.layout.item_meeting_add, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(AddPeopleAdapter.SelectedPicViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Counts all people given, so it can exceed getItemCount minus one when the display list was
     * cut.
     */
    public int getRealCount() {
        return mRealData.size();
    }


    public class SelectedPicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView iv_img;
        private TextView tv_name;
        private int clickPosition = -1;

        public SelectedPicViewHolder(View itemView) {
            super(itemView);
            iv_img = itemView.findViewById(R.id.iv_img);
            tv_name = itemView.findViewById(R.id.tv_name);
        }

        public void bind(int position) {
            MeetingPersonModel imageItem = mData.get(position);
            // Only the add button gets a click listener; person rows have it removed, since a
            // recycled holder may have been the add button.
            if (position == 0) {
                itemView.setOnClickListener(this);
                iv_img.setImageResource(R.mipmap.btn_add);
                tv_name.setText("添加");
            } else {
                itemView.setOnClickListener(null);
                iv_img.setImageResource(R.mipmap.img_touxiang);
                tv_name.setText(imageItem.getName());
            }
        }

        @Override
        public void onClick(View v) {
            // A tap does nothing until setOnItemClickListener has been called.
            if (listener != null) {
                listener.onItemClick(v, clickPosition);
            }
        }

    }

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, int position);
    }

}
