/*
 * Turns a list of JSON objects into rows for a list or spinner. Each row shows two string fields
 * of its object and an icon picked from the lowercased value of a third lookup. getView and
 * getDropDownView both hand off to inflateItemView, so closed and opened spinner rows are built
 * the same way. getCount and getItem read the public networks field rather than the superclass,
 * while getPosition still asks the superclass, which was given the same list in the constructor.
 * Rows are never recycled: each call inflates and binds a new view.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.relaxtunnel.vpn.R;

import java.util.List;

import org.json.JSONObject;

import util.Strings;

/**
 * Extends the raw ArrayAdapter type, so getItem returns Object and callers must cast to JSONObject
 * themselves.
 */
public class NetworkListAdapter extends ArrayAdapter {
    /**
     * Source for the count, the items and row binding. It is public and not final, so assigning a
     * different list changes what rows show, while getPosition keeps searching the list given to
     * the constructor.
     */
    public List<JSONObject> networks;
    /**
     * Kept for the LayoutInflater in inflateItemView; it is the same context handed to the
     * superclass.
     */
    public Context context;

    public NetworkListAdapter(@NonNull Context context,  @NonNull List<JSONObject> objects) {
        // The layout id given here is only used by the superclass's default binding, which the
        // overrides below bypass; inflateItemView names the same layout itself.
        super(context, R.layout.network_item, objects);
        this.networks = objects;
        this.context = context;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // convertView is ignored, so a recycled row is discarded and a fresh one is inflated and
        // bound on every call.
        return inflateItemView(position,parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Drop-down rows use the same layout and binding as the collapsed view, so the selected
        // row looks the same as in the open list.
        return inflateItemView(position,parent);
    }

    @Override
    public int getCount() {
        // An empty list yields zero rows; a null list throws NullPointerException here.
        return this.networks.size();
    }

    @Override
    public int getPosition(Object item) {
        // The superclass searches the list passed to the constructor and returns -1 when the item
        // is not in it.
        return super.getPosition(item);
    }

    @Override
    public Object getItem(int position) {
        // Positions outside 0 to size minus one throw IndexOutOfBoundsException; the list view
        // only asks for positions below getCount.
        return this.networks.get(position);
    }
    /**
     * Builds one row: it inflates the layout, looks up its three child views, then fills them from
     * the JSON object at position. All of this runs inside a single try block, so any failure in
     * the lookups or the icon chain stops binding at that point.
     */
    public View inflateItemView(int position, @NonNull ViewGroup parent){

        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false: the parent supplies layout params for the inflated root, but
        // adding the row to the parent is left to the list view.
        View networkItemView = inflater.inflate(R.layout.network_item, parent, false);
        TextView textView = networkItemView.findViewById(R.id.network_textview);
        TextView tv2 = networkItemView.findViewById(R.id.networks);
        ImageView imageView = networkItemView.findViewById(R.id.network_icon);
        try {
            // Read from networks, not from the superclass, matching getCount and getItem.
            JSONObject network = this.networks.get(position);
            // getString throws JSONException when the key is absent, which jumps to the catch and
            // leaves both text views as inflated.
            textView.setText(network.getString(Strings.decode("","")));
            // If this lookup fails, the first text view already holds its value, while the second
            // and the icon keep their layout defaults.
            tv2.setText(network.getString(Strings.decode("","")));
            // Lowercasing uses the device's default locale; the substring tests below only match
            // if the strings they test for are lowercase too.
            String networkName = network.getString(Strings.decode("","")).toLowerCase();
            // Branches are tried top to bottom and the first contains that succeeds sets the icon,
            // so order matters. For example, a name containing both the first and the fifth tested
            // substrings gets this branch's icon, and the fifth is never checked. Each test calls
            // Strings.decode again on every row bind.
            if (networkName.contains(Strings.decode("",""))){
                imageView.setImageResource(R.drawable.ic_wifi);
            } else if (networkName.contains(Strings.decode("",""))){
                imageView.setImageResource(R.drawable.ic_etisalat);
            } else if (networkName.contains(Strings.decode("",""))){
                imageView.setImageResource(R.drawable.ic_du);
            } else if(networkName.contains(Strings.decode("",""))){
                imageView.setImageResource(R.drawable.ic_zain);
            } else if(networkName.contains(Strings.decode("",""))){
               imageView.setImageResource(R.drawable.ic_stc);
            } else if(networkName.contains(Strings.decode("",""))){
                imageView.setImageResource(R.drawable.ic_mobily);
            } else if(networkName.contains(Strings.decode("","")) || networkName.contains(Strings.decode("",""))){
                imageView.setImageResource(R.drawable.ic_vivobee);
            } else if(networkName.contains(Strings.decode("",""))){
                imageView.setImageResource(R.drawable.ic_vodafone);
            } else if(networkName.contains(Strings.decode("",""))){
                imageView.setImageResource(R.drawable.ic_ooredoo);
            } else if(networkName.contains(Strings.decode("",""))){
                imageView.setImageResource(R.drawable.ic_dhiraagu);
            } else if(networkName.contains(Strings.decode("",""))){
                imageView.setImageResource(R.drawable.ic_lebera);
            } else if(networkName.contains(Strings.decode("",""))){
               imageView.setImageResource(R.drawable.ic_jio);
            } else if(networkName.contains(Strings.decode("",""))){
                imageView.setImageResource(R.drawable.ic_robi);
            } else if(networkName.contains(Strings.decode("",""))){
                imageView.setImageResource(R.drawable.ic_airtel);
            }
            else if(networkName.contains(Strings.decode("",""))){
                imageView.setImageResource(R.drawable.ic_digi);
            }
            else if(networkName.contains(Strings.decode("",""))){
                imageView.setImageResource(R.drawable.ic_starhub);
            }
            else if(networkName.contains(Strings.decode("",""))){
               imageView.setImageResource(R.drawable.ic_imagin);
            }
            else if(networkName.contains(Strings.decode("",""))){
                imageView.setImageResource(R.drawable.ic_whatsapp);
            }else if(networkName.contains(Strings.decode("",""))){
                imageView.setImageResource(R.drawable.ic_facebook);
            }else if(networkName.contains(Strings.decode("",""))){
                imageView.setImageResource(R.drawable.ic_twitter);
            }else if(networkName.contains(Strings.decode("",""))){
                imageView.setImageResource(R.drawable.ic_youtube);
            }else if(networkName.contains(Strings.decode("",""))){
               imageView.setImageResource(R.drawable.ic_wechat);
            }else if(networkName.contains(Strings.decode("",""))){
               imageView.setImageResource(R.drawable.ic_netflix);
            }else if(networkName.contains(Strings.decode("",""))){
               imageView.setImageResource(R.drawable.ic_tiktok);
            }else if(networkName.contains(Strings.decode("",""))){
               imageView.setImageResource(R.drawable.ic_bkash);
            }else if(networkName.contains(Strings.decode("",""))){
               imageView.setImageResource(R.drawable.ic_deezer);
            }else if(networkName.contains(Strings.decode("",""))){
               // This branch sets the same drawable as the second test of the chain, so two
               // different substrings lead to one icon; it is reached only when no earlier test
               // matched.
               imageView.setImageResource(R.drawable.ic_etisalat);
            }else if(networkName.contains(Strings.decode("",""))){
               imageView.setImageResource(R.drawable.ic_friendi);
            }else if(networkName.contains(Strings.decode("",""))){
               imageView.setImageResource(R.drawable.ic_google);
            }else if(networkName.contains(Strings.decode("",""))){
                imageView.setImageResource(R.drawable.ic_grameenphone);
            }else if(networkName.contains(Strings.decode("",""))){
                imageView.setImageResource(R.drawable.ic_imo);
            }else if(networkName.contains(Strings.decode("",""))){
                imageView.setImageResource(R.drawable.ic_instagram);
            }else if(networkName.contains(Strings.decode("",""))){
                imageView.setImageResource(R.drawable.ic_jawwy);
            }else if(networkName.contains(Strings.decode("",""))){
                imageView.setImageResource(R.drawable.ic_jazz);
            }else if(networkName.contains(Strings.decode("",""))){
                imageView.setImageResource(R.drawable.ic_messanger);
            }
            else if(networkName.contains(Strings.decode("",""))){
                imageView.setImageResource(R.drawable.ic_mobitel);
            }
            else if(networkName.contains(Strings.decode("",""))){
               imageView.setImageResource(R.drawable.ic_mtn);
            }else if(networkName.contains(Strings.decode("",""))){
               imageView.setImageResource(R.drawable.ic_omantel);
            }else if(networkName.contains(Strings.decode("",""))){
               imageView.setImageResource(R.drawable.ic_drago);
            }else if(networkName.contains(Strings.decode("",""))){
               imageView.setImageResource(R.drawable.ic_pubg);
            }else if(networkName.contains(Strings.decode("",""))){
               imageView.setImageResource(R.drawable.ic_singtel);
            }else if(networkName.contains(Strings.decode("",""))){
               imageView.setImageResource(R.drawable.ic_sun);
            }else if(networkName.contains(Strings.decode("",""))){
                imageView.setImageResource(R.drawable.ic_telegram);
            }else if(networkName.contains(Strings.decode("",""))){
                imageView.setImageResource(R.drawable.ic_telenor);
            }else if(networkName.contains(Strings.decode("",""))){
                imageView.setImageResource(R.drawable.ic_teletalk);
            }else if(networkName.contains(Strings.decode("",""))){
                imageView.setImageResource(R.drawable.ic_virgin);
            }else if(networkName.contains(Strings.decode("",""))){
                imageView.setImageResource(R.drawable.ic_viva);
            }else if(networkName.contains(Strings.decode("",""))){
                imageView.setImageResource(R.drawable.ic_viva_kuwait);
            }else if(networkName.contains(Strings.decode("",""))){
                // Same drawable as the very first branch; a name reaching here failed that first
                // test but matches this later substring.
                imageView.setImageResource(R.drawable.ic_wifi);
            }else if(networkName.contains(Strings.decode("",""))){
                imageView.setImageResource(R.drawable.ic_your_freedom);
            }else if(networkName.contains(Strings.decode("",""))){
                imageView.setImageResource(R.drawable.ic_zee);
            }else if(networkName.contains(Strings.decode("",""))){
                imageView.setImageResource(R.drawable.ic_zong);
            }else if(networkName.contains(Strings.decode("",""))){
                imageView.setImageResource(R.drawable.ic_banglalink);
            }else if(networkName.contains(Strings.decode("",""))){
                imageView.setImageResource(R.drawable.ic_gp);
            }else if(networkName.contains(Strings.decode("",""))){
                imageView.setImageResource(R.drawable.ic_dst);
            }else if(networkName.contains(Strings.decode("",""))){
                imageView.setImageResource(R.drawable.ic_globe);
            }else if(networkName.contains(Strings.decode("",""))){
                imageView.setImageResource(R.drawable.ic_flexi);
            }else if(networkName.contains(Strings.decode("",""))){
                imageView.setImageResource(R.drawable.ic_gmail);
            }else if(networkName.contains(Strings.decode("",""))){
                imageView.setImageResource(R.drawable.ic_likee);
            }else if(networkName.contains(Strings.decode("",""))){
                imageView.setImageResource(R.drawable.ic_nogod);
            }else if(networkName.contains(Strings.decode("",""))){
                imageView.setImageResource(R.drawable.ic_playstore);
            }else if(networkName.contains(Strings.decode("",""))){
                imageView.setImageResource(R.drawable.ic_progresif);
            }else if(networkName.contains(Strings.decode("",""))){
                imageView.setImageResource(R.drawable.ic_snapchat);
            }else if(networkName.contains(Strings.decode("",""))){
                imageView.setImageResource(R.drawable.ic_starhub);
            }else if(networkName.contains(Strings.decode("",""))){
                imageView.setImageResource(R.drawable.ic_uber);
            }else if(networkName.contains(Strings.decode("",""))){
               imageView.setImageResource(R.drawable.ic_unfone);
            }else if(networkName.contains(Strings.decode("",""))){
               imageView.setImageResource(R.drawable.ic_viber);
            }else if(networkName.contains(Strings.decode("",""))){
               imageView.setImageResource(R.drawable.ic_video_game);
            }else if(networkName.contains(Strings.decode("",""))){
               imageView.setImageResource(R.drawable.ic_zoom);
            }else if(networkName.contains(Strings.decode("",""))){
               imageView.setImageResource(R.drawable.ic_stream);
            }else if(networkName.contains(Strings.decode("",""))){
               imageView.setImageResource(R.drawable.ic_nos);
            }else if(networkName.contains(Strings.decode("",""))){
                imageView.setImageResource(R.drawable.ic_soundcloud);
            }else if(networkName.contains(Strings.decode("",""))){
                imageView.setImageResource(R.drawable.ic_vinaphone);
                }else if(networkName.contains(Strings.decode("",""))){
                imageView.setImageResource(R.drawable.ic_skype);
            }else if(networkName.contains(Strings.decode("",""))){
                // The same drawable is set by three other branches of this chain, so changing the
                // icon for one substring does not change it for the others.
                imageView.setImageResource(R.drawable.ic_starhub);
            }else if(networkName.contains(Strings.decode("",""))){
                imageView.setImageResource(R.drawable.ic_alo);
            }else if(networkName.contains(Strings.decode("",""))){
                imageView.setImageResource(R.drawable.ic_du);
            }else if(networkName.contains(Strings.decode("",""))){
                imageView.setImageResource(R.drawable.ic_starhub);
            }else if(networkName.contains(Strings.decode("",""))){
                imageView.setImageResource(R.drawable.ic_batelco);
            } else {
                // Fallback when no tested substring occurs in the name.
                imageView.setImageResource(R.drawable.ic_launcher);
            }

        } catch (Exception e){
            // A malformed entry leaves the item without text or icon.
        }
        // The row is returned even when binding threw, so a bad entry still occupies its position
        // in the list rather than being skipped.
        return networkItemView;
    }
}
