/*
 * Fills a scrollable timetable grid of appointment slots, with day headers across the top, time
 * labels down the left and one cell for each day and time. The base panel adapter calls the create
 * methods to inflate views and the bind methods with positions. This class pulls the matching
 * RowTitle, ColTitle or Cell from the base class and styles the view to suit it. Cell views and
 * top-header views get the same computed width, so the columns line up. Every cell is wired to the
 * single click listener passed in, and each cell stores its Cell as the view tag.
 */
package com.health.rehabair.user.appointment.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.health.client.common.appointment.bean.Cell;
import com.health.client.common.appointment.bean.ColTitle;
import com.health.client.common.appointment.bean.RowTitle;
import com.health.client.common.utils.ScreenUtils;
import com.health.client.common.utils.Utils;
import com.health.rehabair.user.R;
import com.health.rehabair.user.view.excelpanel.BaseExcelPanelAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CustomAdapter extends BaseExcelPanelAdapter<RowTitle, ColTitle, Cell> {

  /**
   * Number of day columns that share the screen width. Both the cell width and the top-header
   * width are divided by it, so changing it changes how many days fit on screen at once.
   */
  int mNumberOfVisibleDays = 5;
  private Context context;
  /**
   * Shared by every bound cell. Each cell's TextView carries its Cell as a tag, so the listener
   * can get the tapped slot's data with getTag().
   */
  private View.OnClickListener blockListener;
  private final int screenWidth;

  public CustomAdapter(Context context, View.OnClickListener blockListener) {
    super(context);
    this.context = context;
    this.blockListener = blockListener;
    this.screenWidth = ScreenUtils.getScreenWidth(context);
  }

  @Override
  public RecyclerView.ViewHolder onCreateCellViewHolder(ViewGroup parent, int viewType) {
    Context context = parent.getContext();
    // The width is the screen width minus 32dp, split into equal integer parts. For example, a
    // 1080px screen at density 3 loses 96px, leaving 984px, and 984 / 5 = 196px per cell; the
    // leftover pixels are dropped.
    int cellWidth = (screenWidth - Utils.dp2px(32.0f, context)) / mNumberOfVisibleDays;
    final View view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.table_cell, parent, false);
    // The width is forced onto the inflated layout params. onCreateTopViewHolder applies the same
    // formula, so the day headers stay aligned over the cell columns.
    view.getLayoutParams().width = cellWidth;
    return new CellHolder(view);
  }

  @Override
  public void onBindCellViewHolder(RecyclerView.ViewHolder holder, int verticalPos, int horizontalPos) {
    Cell data = getMajorItem(verticalPos, horizontalPos);

    // Returns early for a foreign holder type or a missing cell. In that case a recycled view
    // keeps whatever it showed before.
    if (holder == null || !(holder instanceof CellHolder) || data == null) {
      return;
    }
    CellHolder cellViewHolder = (CellHolder) holder;
    // The tag and the listener are set again on every bind because holders are recycled. Without
    // this, a click would report the Cell of an earlier position.
    cellViewHolder.mTvCell.setTag(data);
    cellViewHolder.mTvCell.setOnClickListener(blockListener);

    Integer patientType = data.getPatientType();


    // Status picks the look: 0 is plain white and 1 is a booked slot styled by patient type. 2
    // shows an image, 3 is a grey fill, and anything else only resets the background.
    if (data.getStatus() == 0) {
      cellViewHolder.mTvCell.setText("");
      cellViewHolder.mTvCell.setBackgroundColor(ContextCompat.getColor(context,R.color.white));
    } else if (data.getStatus() == 1) {
      // A status-1 cell with no patientType is left blank.
      if (patientType == null) {
        cellViewHolder.mTvCell.setText("");
        cellViewHolder.mTvCell.setBackgroundColor(ContextCompat.getColor(context,R.color.white));
        return;
      }
      // patientType is known to be non-null from here on, so unboxing getPatientType() in the ==
      // comparisons below cannot throw. Only types 1 and 2 are styled when a doctor name is
      // present.
      if (!TextUtils.isEmpty(data.getDoctorName())) {         //当存在姓名的时候
        if (data.getPatientType() == 1) {
          cellViewHolder.mViewBottom.setBackgroundColor(Color.parseColor("#FFF7EE"));
          // A booking spans consecutive cells. The first cell gets side and top margins, a rounded
          // background and the doctor's name. The cells after it fill edge to edge with a flat
          // matching tint and no text, so the run reads as one labelled block.
          if (data.isFirst()) {
            Utils.setMargins(cellViewHolder.mTvCell, Utils.dp2px(2, context), Utils.dp2px(2, context), Utils.dp2px(2, context), 0);
            cellViewHolder.mTvCell.setBackgroundResource(R.drawable.bg_cell);
            cellViewHolder.mTvCell.setText(data.getDoctorName());
          } else {
            Utils.setMargins(cellViewHolder.mTvCell, 0, 0, 0, 0);
            cellViewHolder.mTvCell.setBackgroundColor(Color.parseColor("#FFF7EE"));
            cellViewHolder.mTvCell.setText("");
          }
        } else if (data.getPatientType() == 2) {
          cellViewHolder.mViewBottom.setBackgroundColor(Color.parseColor("#E8F6F3"));
          if (data.isFirst()) {
            Utils.setMargins(cellViewHolder.mTvCell, Utils.dp2px(2, context), Utils.dp2px(2, context), Utils.dp2px(2, context), 0);
            cellViewHolder.mTvCell.setBackgroundResource(R.drawable.bg_cell_green);
            cellViewHolder.mTvCell.setText(data.getDoctorName());
          } else {
            Utils.setMargins(cellViewHolder.mTvCell, 0, 0, 0, 0);
            cellViewHolder.mTvCell.setBackgroundColor(Color.parseColor("#E8F6F3"));
            cellViewHolder.mTvCell.setText("");
          }
        }
        //当不存在姓名的时候
      } else {
        // With no doctor name, the cell is only tinted by patient type. The first-cell margin rule
        // still applies, so blocks keep their top gap.
        if (data.isFirst()) {
          Utils.setMargins(cellViewHolder.mTvCell, Utils.dp2px(2, context), Utils.dp2px(2, context), Utils.dp2px(2, context), 0);
        } else {
          Utils.setMargins(cellViewHolder.mTvCell, 0, 0, 0, 0);
        }
        if (patientType == 2) {
          cellViewHolder.mTvCell.setBackgroundColor(Color.parseColor("#5ABE93"));
          cellViewHolder.mViewBottom.setBackgroundColor(Color.parseColor("#5ABE93"));
        } else if (patientType == 1) {
          cellViewHolder.mTvCell.setBackgroundColor(context.getResources().getColor(R.color.main_bg));
          cellViewHolder.mViewBottom.setBackgroundColor(context.getResources().getColor(R.color.main_bg));
        }
        // The bottom strip is inset by 2dp on each side so it lines up with the cell's side
        // margins above it.
        Utils.setMargins(cellViewHolder.mViewBottom, Utils.dp2px(2, context), 0, Utils.dp2px(2, context), 0);
      }
    } else if (data.getStatus() == 2) {
      cellViewHolder.mTvCell.setText("");
      // An image resource replaces the background here, unlike the colour fills used for the other
      // statuses.
      cellViewHolder.mTvCell.setBackgroundResource(R.mipmap.ic_table_have_do);
    } else if (data.getStatus() == 3) {
      cellViewHolder.mTvCell.setText("");
      cellViewHolder.mTvCell.setBackgroundColor(Color.parseColor("#CED7DE"));
      cellViewHolder.mViewBottom.setBackgroundColor(Color.parseColor("#CED7DE"));
    } else {
      // Unknown status values only reset the background to white, and the text is left as it was.
      cellViewHolder.mTvCell.setBackgroundColor(Color.WHITE);
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateTopViewHolder(ViewGroup parent, int viewType) {
    View layout = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.table_top_header_item, parent, false);
    // This uses the adapter's stored context rather than the parent's, but the formula matches
    // onCreateCellViewHolder.
    int cellWidth = (screenWidth - Utils.dp2px(32.0f, context)) / mNumberOfVisibleDays;
    layout.getLayoutParams().width = cellWidth;
    return new TopHolder(layout);
  }

  @Override
  public void onBindTopViewHolder(RecyclerView.ViewHolder holder, int position) {
    RowTitle data = getTopItem(position);
    if (holder == null || !(holder instanceof TopHolder) || data == null) {
      return;
    }
    TopHolder realHolder = (TopHolder) holder;
    realHolder.mTvRowTitle.setText(data.getDateValue());
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
    // Today is formatted in the device's default time zone and compared as a "yyyy-MM-dd" string.
    // The column whose date string matches today is drawn in the main colour.
    if (formatter.format(new Date()).equals(data.getDateString())) {
      realHolder.mTvRowTitle.setTextColor(context.getResources().getColor(R.color.main_bg));
    } else {
      realHolder.mTvRowTitle.setTextColor(Color.parseColor("#333333"));
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateLeftViewHolder(ViewGroup parent, int viewType) {
    final View layout = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.table_left_header_item, parent, false);
    return new LeftHolder(layout);
  }

  @Override
  public void onBindLeftViewHolder(RecyclerView.ViewHolder holder, int position) {
    ColTitle data = getLeftItem(position);
    if (holder == null || !(holder instanceof LeftHolder) || data == null) {
      return;
    }
    LeftHolder realHolder = (LeftHolder) holder;
    String time = data.getTime();
    // An empty or null time leaves the label's existing text unchanged.
    if (!TextUtils.isEmpty(time)) {
      realHolder.mTvColTitle.setText(time);
    }
  }

  @Override
  public View onCreateTopLeftView() {
    // Inflated with no parent, so the XML root's layout_* attributes are not applied to the corner
    // view.
    View topLeft = LayoutInflater.from(context)
            .inflate(R.layout.table_top_header_item, null);
    // mTvTitle is not declared in this class; it comes from the base adapter.
    mTvTitle = (TextView) topLeft.findViewById(R.id.tv_row_title);
    RowTitle data = getTopItem(0);
    // The first day's "yyyy-MM-dd" string is reparsed and shown as the year, a line break, then
    // the month with a 月 suffix. A null first item or an unparsable date lands in the catch and
    // leaves the corner empty.
    try {
      SimpleDateFormat formatter;
      formatter = new SimpleDateFormat("yyyy-MM-dd");
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy\nMM月");
      mTvTitle.setText(sdf.format(formatter.parse(data.getDateString())));
    } catch (Exception e) {
      mTvTitle.setText("");
    }
    return topLeft;
  }


  /**
   * 头部
   */
  static class TopHolder extends RecyclerView.ViewHolder {
    public TextView mTvRowTitle;

    public TopHolder(View itemView) {
      super(itemView);
      mTvRowTitle = (TextView) itemView.findViewById(R.id.tv_row_title);
    }
  }

  /**
   * 最左列
   */
  static class LeftHolder extends RecyclerView.ViewHolder {
    public final View root;
    public final TextView mTvColTitle;

    public LeftHolder(View itemView) {
      super(itemView);
      root = itemView.findViewById(R.id.root);
      mTvColTitle = (TextView) itemView.findViewById(R.id.tv_col_title);
    }
  }

  /**
   * 中心点
   */
  static class CellHolder extends RecyclerView.ViewHolder {
    public TextView mTvCell;
    /**
     * This strip under the text is tinted to match the booking block it belongs to.
     */
    public View mViewBottom;
    public View mViewRight;

    public CellHolder(View itemView) {
      super(itemView);
      mTvCell = (TextView) itemView.findViewById(R.id.tv_cell);
      mViewBottom = itemView.findViewById(R.id.view_bottom);
      mViewRight = itemView.findViewById(R.id.view_right);
    }
  }
}
