package epic.mychart.android.library.healthsummary;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.PatientContext;

import epic.mychart.android.library.R;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.prelogin.WebServer;

import java.util.List;

/**
 * Base adapter holding common code for the Health Summary lists
 */
public abstract class HealthSummaryAdapter extends RecyclerView.Adapter<HealthSummaryViewHolder>
{
    protected List items;
    protected Context context;
    protected PatientContext patientContext;

    /**
     * The patient context is taken once, from the current server, user and active patient at
     * construction time, and is not refreshed if they change later.
     */
    public HealthSummaryAdapter(Context context, List items) 
    {
        this.context = context;
        this.items = items;
        this.patientContext = ContextProvider.get().getContext(WebServer.currentServer,
                ProxyUser.getCurrentUserOrNull(),
                ProxyUser.getActivePatient());
    }
    
    public PatientContext getPatientContext()
    {
        return patientContext;
    }
    
    /**
     * @return the primary display text for the given item
     */
    public abstract String getPrimaryText(Object item);

    /**
     * @return the secondary display text for the given item
     */
    public abstract String getSecondaryText(Object item);

    /**
     * @return the detail (third line of text) display text for the given item
     */
    public abstract String getDetailText(Object item);

    /**
     * Override this method if tags should be displayed for the given item
     * @return tags for item
     */
    public List getTags(Object item) 
    {
        // Null by default, meaning the item has no tags.
        return null;
    }

    /**
     * Override this method if an icon should be displayed for the given item
     * @return icon drawable resource
     */
    public int getIconRes(Object item) 
    {
        // 0 by default, meaning no icon resource.
        return 0;
    }

    /**
     * @return whether or not the given item should be highlighted
     */
    public boolean isHighlighted(Object obj) 
    {
        return false;
    }

    @Override
    public int getItemCount() 
    {
        // items must be non-null; a null list throws here.
        return items.size();
    }

    /**
     * Sub classes can override this method to bind additional data to the view.
     * @param item The item.
     * @param holder The view holder.
     */
    public void bindExtras(Object item, HealthSummaryViewHolder holder) {

    }

    /**
     * Sub classes can override this method to provide heading group information.
     * @param item The item.
     * @return returns the heading to display
     */
    public String getHeading(Object item) {
        return "";
    }

    @Override
    public void onBindViewHolder(HealthSummaryViewHolder holder, int position) 
    {
        // getPrimaryText is called twice per bind, once for the title and once for the external
        // data, so overrides should be cheap and return the same value each time.
        Object item = items.get(position);
        holder.bindTitleAndSubtitle(getPrimaryText(item), getSecondaryText(item), getDetailText(item));
        holder.setIcon(getIconRes(item), getContext());
        holder.bindExternalData(getHeading(item), isHighlighted(item), getTags(item), getPrimaryText(item), context);
        bindExtras(item, holder);
    }

    @Override
    public HealthSummaryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) 
    {
        View itemView = LayoutInflater.from(context).inflate(R.layout.wp_hsu_cell, parent, false);
        return new HealthSummaryViewHolder(itemView);
    }
  
    public Context getContext() 
    {
        return context;
    }
}
