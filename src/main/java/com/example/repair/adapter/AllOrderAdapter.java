/*
 * Shows repair orders in a RecyclerView, choosing the layout and the binding by each order's
 * status: 2 and 3 get layouts with action buttons, 4 and 5 add remarks, amount and a voucher
 * image, and any other status shows remarks only. setAllorder, addAllorder and clear change the
 * backing list and redraw every row. On status 2 rows, start and navigation taps go to two
 * listeners the host sets with setOnClick, and a phone tap goes through a CALL_PHONE check before
 * the dialer opens. On status 3 rows, the start button opens ChangeActivity directly.
 */
package com.example.repair.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.example.repair.R;
import com.example.repair.activity.order.ChangeActivity;
import com.example.repair.entity.OrderBean;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class AllOrderAdapter extends RecyclerView.Adapter {


    /**
     * Only "1" leaves each row's top section as the layout has it; any other value hides it. It
     * must not be null, since every bind calls equals on it.
     */
    private String type;
    /**
     * Backing list read by getItemCount, getItemViewType and onBindViewHolder.
     */
    List<OrderBean.DataBean> allorder;
    /**
     * Used to inflate layouts and start activities; check casts it to Activity, so phone taps need
     * an Activity here.
     */
    private Context context;


    public AllOrderAdapter(Context context, String type) {
        this.context = context;
        this.type = type;
        allorder = new ArrayList<>();
    }

    /**
     * Keeps the given list itself rather than a copy, so later addAllorder and clear calls change
     * the caller's list too; a null list would make getItemCount throw.
     */
    public void setAllorder(List<OrderBean.DataBean> allorder) {
        this.allorder = allorder;
        notifyDataSetChanged();
    }

    /**
     * Appends to the current list and redraws all rows, not only the added range.
     */
    public void addAllorder(List<OrderBean.DataBean> allorder) {
        this.allorder.addAll(allorder);
        notifyDataSetChanged();
    }

    /**
     * Empties the current list in place, so a list passed to setAllorder is emptied as well.
     */
    public void clear() {
        allorder.clear();
        notifyDataSetChanged();
    }

    /**
     * The view type is the order's status, so a holder is reused only for orders of the status it
     * was built for. The casts in onBindViewHolder then match the layout picked here.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // viewType 即订单状态，见 getItemViewType
        switch (viewType) {
            case 2:
                view = LayoutInflater.from(context).inflate(R.layout.recy_fenpei, parent, false);
                return new ViewHolder(view);
            case 3:
                view = LayoutInflater.from(context).inflate(R.layout.recy_repair, parent, false);
                return new ViewHolder(view);
            case 4:
                view = LayoutInflater.from(context).inflate(R.layout.recy_pay, parent, false);
                return new ViewHolderFinish(view);
            case 5:
                view = LayoutInflater.from(context).inflate(R.layout.recy_finish, parent, false);
                return new ViewHolderFinish(view);
            // Any status outside 2 to 5, such as 1 or 6, gets this layout, though each such status
            // is still its own view type.
            default:
                view = LayoutInflater.from(context).inflate(R.layout.recy_fail, parent, false);
                return new ViewHolderFail(view);
        }
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        // Switches on the same status that getItemViewType returned, so each cast below matches
        // the holder class onCreateViewHolder built for it.
        switch (allorder.get(position).getOrderStatus()) {
            case 2:
                ViewHolder viewHolder = (ViewHolder) holder;
                if (!type.equals("1")) {
                    viewHolder.top.setVisibility(View.GONE);
                }
                viewHolder.type.setText(allorder.get(position).getProduct_name());
                viewHolder.name.setText(allorder.get(position).getUserName());
                viewHolder.phone.setText(allorder.get(position).getUserPhone());
                viewHolder.address.setText(allorder.get(position).getUserAddress());
                viewHolder.status.setText(allorder.get(position).getProduct_name());

                // Coordinates are parsed at bind time, so a null or non-numeric lat or lng throws
                // here while binding, not when navigation is tapped.
                final double lat = Double.parseDouble(allorder.get(position).getLat());
                final double lng = Double.parseDouble(allorder.get(position).getLog());
                viewHolder.start.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the list when tapped, so it reports whatever order is at this
                        // index at that moment. The listener must be set through
                        // setOnClick(OnClick) before any tap.
                        onClick.item(position, allorder.get(position).getOrderId());
                    }
                });

                viewHolder.daohang.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // setOnClick(OnClickD) must have been called before a tap.
                        onClickD.item(v, lat, lng);
                    }
                });

                // Dials the customer's number only once check finds CALL_PHONE granted.
                viewHolder.phone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        check(allorder.get(position).getUserPhone());
                    }
                });


                break;
            case 3:
                // Unlike status 2, this branch wires only the start button, and it handles the tap
                // here instead of through a listener.
                ViewHolder viewHolder1 = (ViewHolder) holder;
                if (!type.equals("1")) {
                    viewHolder1.top.setVisibility(View.GONE);
                }
                viewHolder1.type.setText(allorder.get(position).getProduct_name());
                viewHolder1.name.setText(allorder.get(position).getUserName());
                viewHolder1.phone.setText(allorder.get(position).getUserPhone());
                viewHolder1.address.setText(allorder.get(position).getUserAddress());
                viewHolder1.status.setText(allorder.get(position).getProduct_name());

                viewHolder1.start.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ChangeActivity.class);
                        // The id is sent as a string; order 42, for example, becomes the extra
                        // "42".
                        intent.putExtra("orderId", allorder.get(position).getOrderId() + "");
                        context.startActivity(intent);
                    }
                });
                break;
            // Statuses 4 and 5 differ only in layout; their binding is the same.
            case 4:
            case 5:
                ViewHolderFinish viewHolder2 = (ViewHolderFinish) holder;
                if (!type.equals("1")) {
                    viewHolder2.top.setVisibility(View.GONE);
                }
                viewHolder2.type.setText(allorder.get(position).getProduct_name());
                viewHolder2.name.setText(allorder.get(position).getUserName());
                viewHolder2.phone.setText(allorder.get(position).getUserPhone());
                viewHolder2.address.setText(allorder.get(position).getUserAddress());
                viewHolder2.status.setText(allorder.get(position).getProduct_name());
                // A null or empty remark shows a placeholder instead of a blank field.
                viewHolder2.text.setText(allorder.get(position).getOrderRemarks() == null || allorder.get(position).getOrderRemarks().equals("") ? "无" : allorder.get(position).getOrderRemarks());
                viewHolder2.money.setText(allorder.get(position).getTotalMoney());
                // The voucher image path is appended to a fixed host to form the URL the Fresco
                // view loads.
                viewHolder2.pay_image.setImageURI("http://repair.example"+allorder.get(position).getVoucher_img());
                break;
            default:
                // onCreateViewHolder built a ViewHolderFail for every status outside 2 to 5.
                ViewHolderFail viewHolder3 = (ViewHolderFail) holder;
                if (!type.equals("1")) {
                    viewHolder3.top.setVisibility(View.GONE);
                }
                viewHolder3.type.setText(allorder.get(position).getProduct_name());
                viewHolder3.name.setText(allorder.get(position).getUserName());
                viewHolder3.phone.setText(allorder.get(position).getUserPhone());
                viewHolder3.address.setText(allorder.get(position).getUserAddress());
                viewHolder3.status.setText(allorder.get(position).getProduct_name());
                viewHolder3.text.setText(allorder.get(position).getOrderRemarks() == null || allorder.get(position).getOrderRemarks().equals("") ? "无" : allorder.get(position).getOrderRemarks());
        }



    }

    /**
     * Has three outcomes. If the permission is granted, it dials. If a rationale should be shown,
     * it shows a toast and opens this app's settings page. Otherwise it requests CALL_PHONE with
     * request code 100 and does not dial during this call, so the user must tap again after
     * granting.
     */
    private void check(final String phone){
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.CALL_PHONE)) {
                Toast.makeText(context,"请授权拨打电话权限！",Toast.LENGTH_LONG).show();
                //转到本应用的详情设置界面
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                intent.setData(uri);
                context.startActivity(intent);
            } else {
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CALL_PHONE}, 100);
            }
        } else {
            callPhone(phone);
        }

    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in but does not place the call.
     */
    private void callPhone(String phone){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phone));
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return allorder.size();
    }

    /**
     * The two overloads are told apart by argument type; status 2 rows need both set before their
     * start or navigation buttons are tapped.
     */
    public void setOnClick(OnClick onClick) {
        this.onClick = onClick;
    }

    public void setOnClick(OnClickD onClickD) {
        this.onClickD = onClickD;
    }

    private OnClick onClick;
    private OnClickD onClickD;

    /**
     * Returning the order's status gives each status its own view type, which onCreateViewHolder
     * picks the layout by.
     */
    public int getItemViewType(int position) {
        return allorder.get(position).getOrderStatus();
    }


    /**
     * Receives the row position and order id when start is tapped on a status 2 row.
     */
    public interface OnClick {
        public void item(int position, int id);
    }


    /**
     * Receives the tapped navigation button and the order's latitude and longitude, as parsed at
     * bind time.
     */
    public interface OnClickD {
        public void item(View v, double lat, double lng);
    }


    /**
     * Holds the views of the status 4 and 5 layouts, which add amount, remark and voucher image to
     * the shared fields.
     */
    class ViewHolderFinish extends RecyclerView.ViewHolder {

        public LinearLayout top;
        public TextView type;
        public TextView name;
        public TextView phone;
        public TextView address;
        public TextView status;
        public TextView money;
        public TextView text;
        public SimpleDraweeView pay_image;


        public ViewHolderFinish(View itemView) {
            super(itemView);
            top = itemView.findViewById(R.id.top);
            type = itemView.findViewById(R.id.type);
            name = itemView.findViewById(R.id.name);
            phone = itemView.findViewById(R.id.phone);
            address = itemView.findViewById(R.id.address);
            status = itemView.findViewById(R.id.status);
            money = itemView.findViewById(R.id.money);
            text = itemView.findViewById(R.id.text);
            pay_image = itemView.findViewById(R.id.pay_image);
        }

    }

    /**
     * Holds the views of the fallback layout: the shared fields plus the remark text.
     */
    class ViewHolderFail extends RecyclerView.ViewHolder {

        public LinearLayout top;
        public TextView type;
        public TextView name;
        public TextView phone;
        public TextView address;
        public TextView status;
        public TextView text;


        public ViewHolderFail(View itemView) {
            super(itemView);
            top = itemView.findViewById(R.id.top);

            type = itemView.findViewById(R.id.type);
            name = itemView.findViewById(R.id.name);
            phone = itemView.findViewById(R.id.phone);
            address = itemView.findViewById(R.id.address);
            status = itemView.findViewById(R.id.status);
            text = itemView.findViewById(R.id.text);
        }

    }

    /**
     * Holds the views of the status 2 and 3 layouts, including the start and daohang buttons.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout top;
        public TextView type;
        public TextView name;
        public TextView phone;
        public TextView address;
        public TextView status;
        public Button start;
        public Button daohang;


        public ViewHolder(View itemView) {
            super(itemView);
            top = itemView.findViewById(R.id.top);

            type = itemView.findViewById(R.id.type);
            name = itemView.findViewById(R.id.name);
            phone = itemView.findViewById(R.id.phone);
            address = itemView.findViewById(R.id.address);
            status = itemView.findViewById(R.id.status);
            start = itemView.findViewById(R.id.start);
            daohang = itemView.findViewById(R.id.daohang);
        }

    }
}
