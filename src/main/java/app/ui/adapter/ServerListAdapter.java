/*
 * Turns a list of string arrays into server rows: element 0 is shown as the name, and element 1
 * names an asset file that is loaded as the row icon. getView and getDropDownView both build a new
 * row through inflateServerView without reusing convertView.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.relaxtunnel.vpn.R;

import java.io.InputStream;
import java.util.ArrayList;

import util.Strings;

public class ServerListAdapter extends ArrayAdapter<String[]> {
    public Context context;
    public ServerListAdapter(Context context, ArrayList<String[]> servers) {
        super(context, R.layout.server_item, servers);
        this.context = context;
    }
    public String[] getItem(int position) {
        return super.getItem(position);
    }
    public View getView(int position, View convertView, ViewGroup parent) {
        return inflateServerView(position, parent);
    }
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return inflateServerView(position, parent);
    }
    public View inflateServerView(int position,ViewGroup parent){
        View itemView  = LayoutInflater.from(this.getContext()).inflate(R.layout.server_item, parent, false);
        TextView textView = itemView.findViewById(R.id.type);
        TextView serverName = itemView.findViewById(R.id.servers);
        ImageView serverIcon = itemView.findViewById(R.id.server_icon);
        // Read outside the try, so an array with fewer than two elements throws here and the row
        // is not built.
        String icon = super.getItem(position)[1];
        try {
            // Any failure opening or decoding the asset lands in the catch, which shows the
            // launcher icon instead.
            InputStream ims = context.getAssets().open(new StringBuffer().append(Strings.decode("","")).append(icon).toString());
            Drawable d = Drawable.createFromStream(ims, null);
            serverIcon.setImageDrawable(d);
            if (ims != null)
                ims.close();
        }catch (Exception e){
            serverIcon.setImageResource(R.drawable.ic_launcher);
        }
        serverName.setText(super.getItem(position)[0]);
        // Only the first row uses the parsed colour; every other row uses the green resource.
        textView.setTextColor((position != 0) ? this.getContext().getResources().getColor(R.color.green) : Color.parseColor(Strings.decode("","")));
        textView.setText("");
        return itemView;

    }
}
