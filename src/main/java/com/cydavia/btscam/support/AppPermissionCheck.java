/*
 * Checks runtime permissions and requests the missing ones in two steps that share state.
 * hasPermission records every ungranted permission in a list, and requestUsePermission asks for
 * exactly that list. requestUsePermission must therefore follow hasPermission on the same
 * instance, or the list is null. The request casts the context to Activity, so an instance used
 * for requesting must be built from one.
 */
package com.cydavia.btscam.support;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class AppPermissionCheck {
    
    private Context mContext;
    private ArrayList<String> requestPermissionList;
    
    public AppPermissionCheck(Context context){
        mContext = context;
    }
    
    public boolean hasPermission(String[] permission){
        boolean result = true;
        
        requestPermissionList = new ArrayList<String>() ;
        requestPermissionList.clear();
        
        for(int i=0;i<permission.length;i++){
            // Below API 23 nothing is added, so the method returns true and a later request does
            // nothing.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                int tResult = ContextCompat.checkSelfPermission(mContext,permission[i]);
                if(tResult != PackageManager.PERMISSION_GRANTED){
                    requestPermissionList.add(permission[i]);
                    result = false;
                }
            }
        }
        
        return result;
    }

    public void requestUsePermission(int permissionCode){
        String[] arrPermission = new String[0];
        arrPermission = requestPermissionList.toArray(arrPermission);
        if(requestPermissionList.size() > 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ActivityCompat.requestPermissions((Activity) mContext, arrPermission, permissionCode);

            } else {
                ActivityCompat.requestPermissions((Activity) mContext, arrPermission, permissionCode);
            }
        }
    }
}
