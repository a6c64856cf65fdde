/*
 * Builds the intro screen that lists app features needing device permissions and lets the user
 * grant them one row at a time. After its layout is inflated, the view registers itself with mAct
 * as a feature listener. When execute receives the feature list, it groups features of certain
 * type codes into one row per type, with a fixed title, permission labels and description. Tapping
 * a row turns its labels into permission codes and passes them to permissionCoordinator.
 */
package com.norvario.core.features.intro;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.norvario.core.R;
import com.norvario.core.base.BaseView;
import com.norvario.core.base.recycler.BaseAdapter;
import com.norvario.core.base.recycler.BaseViewHolder;
import com.norvario.core.error.OCVLog;
import com.norvario.core.models.FeatureObject;
import com.norvario.core.models.FeaturePermissionModel;
import com.norvario.core.transactions.ValueDelegate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import org.apache.commons.lang3.ArrayUtils;

public class PermissionView extends BaseView implements ValueDelegate<Vector<FeatureObject>> {


    public PermissionView(Context context) {
        super(context);
    }

    public PermissionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PermissionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PermissionView(Context context, boolean attachToRootLayout) {
        super(context, attachToRootLayout);
    }

    public PermissionView(Context context, @Nullable AttributeSet attrs, boolean attachToRootLayout) {
        super(context, attrs, attachToRootLayout);
    }

    public PermissionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, boolean attachToRootLayout) {
        super(context, attrs, defStyleAttr, attachToRootLayout);
    }

    @Override
    protected void inflate() {
        // This must happen before execute runs, since execute looks up feature_permissions inside
        // this layout.
        inflate(mAct, R.layout.intro_permissions, this);
        // The built menu's features arrive through execute(Vector).
        mAct.addFeatureListener(this);
    }

    @Override
    public void execute(Vector<FeatureObject> value) {
        OCVLog.i("OCV - Information", "Executing feature permissions builder...");
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.feature_permissions);
        // Only features with these type codes get a row. Every other type is skipped.
        Vector<String> modifiablePermissionFeatures = new Vector<>(Arrays.asList("1", "4", "5", "7", "9", "13", "14", "29"));
        Vector<FeaturePermissionModel> permissionModels = new Vector<>();
        // Rows follow the order in which each type first appears. For example, features of type
        // "4" titled Parks, type "9" titled Forecast, and type "4" titled Trails give two rows:
        // Map with "Parks, Trails" and Weather with "Forecast".
        for (FeatureObject object : value) {
            if (modifiablePermissionFeatures.contains(object.getType())) {
                boolean featureExists = false;
                // There is at most one model per type, so at most one model matches and gets the
                // title appended.
                for (FeaturePermissionModel model : permissionModels) {
                    if (model.getType().equals(object.getType())) {
                        model.setFeatures(model.getFeatures() + ", " + object.getTitle());
                        featureExists = true;
                    }
                }
                if (!featureExists) {
                    FeaturePermissionModel model = new FeaturePermissionModel();
                    model.setType(object.getType());
                    // Each code in the allowed list has a case, so every new model gets a title,
                    // labels and description. The labels are joined with ", " and must match the
                    // click handler's case names exactly, or they request nothing.
                    switch (model.getType()) {
                        case "1":
                            model.setTitle("Contacts");
                            model.setPermissions("Contacts, Call");
                            model.setDescription(mAct.getString(R.string.contact_permission_description));
                            break;
                        case "4":
                            model.setTitle("Map");
                            model.setPermissions("Location");
                            model.setDescription(mAct.getString(R.string.map_permission_description));
                            break;
                        case "5":
                            model.setTitle("Form");
                            model.setPermissions("Location");
                            model.setDescription(mAct.getString(R.string.form_permission));
                            break;
                        case "7":
                            model.setTitle("Where Am I?");
                            model.setPermissions("Location");
                            model.setDescription(mAct.getString(R.string.where_am_I_permission));
                            break;
                        case "9":
                            model.setTitle("Weather");
                            model.setPermissions("Location");
                            model.setDescription(mAct.getString(R.string.weather_permission_description));
                            break;
                        case "13":
                            model.setTitle("Emergency Plan");
                            model.setPermissions("Contacts, Storage, Call, Gallery, Camera");
                            model.setDescription(mAct.getString(R.string.eplan_permission_description));
                            break;
                        case "14":
                            model.setTitle("Sex Offenders");
                            model.setPermissions("Location");
                            model.setDescription(mAct.getString(R.string.map_permission_description));
                            break;
                        case "29":
                            model.setTitle("Tag Along");
                            model.setPermissions("Location");
                            model.setDescription(mAct.getString(R.string.tagalong_permission));
                            break;
                    }
                    // The first feature's title starts the list, and later features of the same
                    // type are appended after a comma.
                    model.setFeatures(object.getTitle());
                    permissionModels.add(model);
                }
            }
        }

        // Every call builds a new adapter over the models from that call.
        new BaseAdapter<FeaturePermViewHolder, FeaturePermissionModel>(mAct, recyclerView, permissionModels, R.layout.intro_feature_permission) {
            @Override
            protected FeaturePermViewHolder instantiateViewHolder(ViewGroup parent, int viewType) {
                return new FeaturePermViewHolder(getView(parent));
            }

            @Override
            public void onBind(FeaturePermViewHolder holder, final FeaturePermissionModel item, int position) {
                holder.featureName.setText(item.getTitle());
                holder.description.setText(item.getDescription());
                holder.permissions.setText(item.getPermissions());
                holder.features.setText(item.getFeatures());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Permission codes understood by the permission coordinator
                        ArrayList<Integer> permissionsRequest = new ArrayList<>();
                        // Splitting on the same ", " separator used when the labels were set
                        // recovers each label. For example, "Contacts, Call" becomes 39 and 38
                        // from Contacts, then 46 from Call. A label with no case adds nothing.
                        for (String type : item.getPermissions().split(", ")) {
                            switch (type) {
                                case "Location":
                                    permissionsRequest.add(41);
                                    permissionsRequest.add(42);
                                    break;
                                case "Contacts":
                                    permissionsRequest.add(39);
                                    permissionsRequest.add(38);
                                    break;
                                case "Call":
                                    permissionsRequest.add(46);
                                    break;
                                case "Storage":
                                    permissionsRequest.add(59);
                                    permissionsRequest.add(60);
                                    break;
                                case "Gallery":
                                    permissionsRequest.add(59);
                                    break;
                                case "Camera":
                                    permissionsRequest.add(37);
                                    break;
                            }
                        }

                        // The list is unboxed to an int array for the coordinator. A true return
                        // is shown as a toast saying everything is already granted. On false
                        // nothing more happens here.
                        if (mAct.permissionCoordinator.requestPermissions(ArrayUtils.toPrimitive(permissionsRequest.toArray(new Integer[permissionsRequest.size()])))) {
                            mAct.displayToast("All permissions are already accepted.");
                        }
                    }
                });
            }
        };
    }

    /**
     * Holds the four text views of one permission row, filled by onBind.
     */
    class FeaturePermViewHolder extends BaseViewHolder {
        TextView featureName, permissions, description, features;

        FeaturePermViewHolder(View view) {
            super(view);
        }

        @Override
        public void bindViews() {
            featureName = (TextView) findViewById(R.id.feature_name);
            permissions = (TextView) findViewById(R.id.feature_perms);
            description = (TextView) findViewById(R.id.feature_desc);
            features = (TextView) findViewById(R.id.feature_names);
        }
    }

    @Override
    public void execute() {

    }
}
