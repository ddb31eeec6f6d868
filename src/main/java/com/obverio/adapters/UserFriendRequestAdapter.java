/*
 * Lists pending follow requests, each row showing the requester's display name, username, avatar
 * and accept and cancel buttons. A button tap reads the row's user id and starts an AsyncTask that
 * posts it with the session access token to acceptfriendrequest or cancelfriendrequest under
 * Global.SERVER_URL. Both tasks write the response's status and error into adapter fields that
 * onPostExecute then reads: "true" opens ActivityFeed, while "false" with the invalid-token
 * message clears the "Feeds" preferences and logs the user out. Any other outcome changes nothing
 * on screen.
 */
package com.obverio.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.obverio.ActivityFeed;
import com.obverio.R;
import com.obverio.utils.FollowRequestGetSet;
import com.obverio.utils.Global;
import com.obverio.utils.JSONParser;
import com.obverio.utils.RoundedImageView;
import com.obverio.utils.SessionManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UserFriendRequestAdapter extends BaseAdapter {

    private Context mCtx;
    private ArrayList<FollowRequestGetSet> arrayListFollowRequest = new ArrayList<FollowRequestGetSet>();
    private FollowRequestGetSet followRequestGetSet;
    /**
     * Set from the tapped row before each task starts; the task itself uses the id passed to
     * execute.
     */
    protected String cancelUserId ="";
    protected String acceptUserId="";
    private AQuery aq;
    private SharedPreferences sharedPreferences;
    private SessionManager sessionManager;

    public UserFriendRequestAdapter(Context context,
                                    ArrayList<FollowRequestGetSet> arrayListFollowRequest) {

        this.mCtx = context;
        this.arrayListFollowRequest = arrayListFollowRequest;
        aq = new AQuery(mCtx);
        // Mode 0 is MODE_PRIVATE; this file is wiped when the server reports an invalid access
        // token.
        sharedPreferences = mCtx.getSharedPreferences("Feeds", 0);
        sessionManager = new SessionManager(mCtx);

    }




    @Override
    public int getCount() {
        return arrayListFollowRequest.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayListFollowRequest.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        Holder holder;

        // A new row is inflated and its views cached in a Holder; a recycled row reuses the Holder
        // stored in its tag.
        if (convertView == null) {

            convertView = ((LayoutInflater) mCtx
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.layout_follow_request, parent, false);

            holder = new Holder();
            holder.txtUserName = (TextView) convertView
                    .findViewById(R.id.txtUserName);
            holder.txtUserFullName = (TextView) convertView
                    .findViewById(R.id.txtUserFullName);
            holder.imgUser = (RoundedImageView) convertView
                    .findViewById(R.id.imgUser);
            holder.imgAcceptRequest = (ImageView) convertView
                    .findViewById(R.id.imgAcceptRequest);
            holder.imgCancelRequest = (ImageView) convertView
                    .findViewById(R.id.imgCancelRequest);

            convertView.setTag(holder);

        } else {

            holder = (Holder) convertView.getTag();
        }

        try {
            followRequestGetSet = arrayListFollowRequest.get(position);

            // An empty first name falls back to the username; if a getter throws, the recycled row
            // keeps its earlier text.
            if(followRequestGetSet.getUserFirstName().equals("")){

                holder.txtUserFullName.setText(followRequestGetSet
                        .getUserName());

            }else{
                holder.txtUserFullName.setText(followRequestGetSet
                        .getUserFirstName());
            }

            holder.txtUserName.setText(followRequestGetSet
                    .getUserName());

        } catch (Exception e) {
        }

        try {

            // AQuery loads the picture with memory caching off and file caching on.
            aq.id(holder.imgUser).image(followRequestGetSet.getUserPic(),
                    false, true);

        } catch (Exception e) {
            Log.e("e.toString()::", "e.toString()::" + e.toString());
        }

        // Listeners are set on every bind so a recycled row's buttons act on the position it now
        // shows.
        holder.imgAcceptRequest.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                try {

                    // The requester's id is handed to the task, so a second tap before it
                    // starts cannot change it.
                    acceptUserId = arrayListFollowRequest.get(position).getUserId();

                    // Each tap starts its own task, and each task posts once.
                    new UserFollowUnFollow().execute(acceptUserId);

                }catch (Exception e){

                }
            }
        });

        holder.imgCancelRequest.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

               try {

                   cancelUserId = arrayListFollowRequest.get(position).getUserId();
                   new CancelRequest().execute(cancelUserId);

               } catch (Exception e){

               }
            }
        });

        return convertView;
    }

    /**
     * status and errorMsg are shared by both tasks and keep their values between runs, so a
     * response that fails to parse leaves the previous status in place.
     */
    public String res = "", status = "", errorMsg = "";

    /**
     * Approves a request by posting the session token and the requester's user id to
     * acceptfriendrequest, then opens the feed on success.
     */
    class UserFollowUnFollow extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            List<NameValuePair> paramsReg = new ArrayList<NameValuePair>();

            paramsReg.add(new BasicNameValuePair("access_token", sessionManager.getAccessToken()));
            paramsReg.add(new BasicNameValuePair("user_id", params[0]));

            // Called from doInBackground, so the request runs off the UI thread.
            String response = JSONParser.makeHttpRequest(Global.SERVER_URL + "acceptfriendrequest", "POST", paramsReg);

            try {
                JSONObject jsonObject = new JSONObject(response);
                status = jsonObject.getString("status");

                // error is read only on a "false" status; on "true" errorMsg keeps whatever an
                // earlier run stored.
                if (status.equalsIgnoreCase("false")) {
                    errorMsg = jsonObject.getString("error");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The result is unused; onPostExecute decides from the status and errorMsg fields.
            return null;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Runs on the UI thread after doInBackground, so it sees the status that call wrote.
            if (status.equalsIgnoreCase("true")) {

                Intent intentFeed = new Intent(mCtx, ActivityFeed.class);

                mCtx.startActivity(intentFeed);

            } else {

                // Logout needs both a "false" status and this exact message, compared ignoring
                // case; other errors are silently dropped.
                if (status.equalsIgnoreCase("false")
                        && errorMsg.equalsIgnoreCase("Access Token is invalid, please login again.")) {

                    Toast.makeText(mCtx, "Please login again",
                            Toast.LENGTH_SHORT).show();

                    // Clear the shared preferences
                    sharedPreferences.edit().clear().commit();
                    // Preferences are cleared before logoutUser runs.
                    sessionManager.logoutUser();

                }

            }


        }
    }

    /**
     * Rejects a request with the same flow as UserFollowUnFollow, posting to cancelfriendrequest,
     * and it also opens the feed on success.
     */
    class CancelRequest extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            List<NameValuePair> paramsReg = new ArrayList<NameValuePair>();

            // As in accept, the token comes from the session and the id from the tapped row.
            paramsReg.add(new BasicNameValuePair("access_token", sessionManager.getAccessToken()));
            paramsReg.add(new BasicNameValuePair("user_id", params[0]));

            String response = JSONParser.makeHttpRequest(Global.SERVER_URL + "cancelfriendrequest", "POST", paramsReg);

            try {
                JSONObject jsonObject = new JSONObject(response);
                // Stored in the shared field, which onPostExecute reads next.
                status = jsonObject.getString("status");

                if (status.equalsIgnoreCase("false")) {
                    errorMsg = jsonObject.getString("error");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Success also leads to ActivityFeed, as for an accepted request.
            if (status.equalsIgnoreCase("true")) {

                Intent intentFeed = new Intent(mCtx, ActivityFeed.class);

                mCtx.startActivity(intentFeed);

            } else {

                // Same invalid-token check as the accept task.
                if (status.equalsIgnoreCase("false")
                        && errorMsg.equalsIgnoreCase("Access Token is invalid, please login again.")) {

                    Toast.makeText(mCtx, "Please login again",
                            Toast.LENGTH_SHORT).show();

                    // Clear the shared preferences
                    sharedPreferences.edit().clear().commit();
                    sessionManager.logoutUser();

                }

            }


        }
    }

    /**
     * Caches the row's views so recycled rows skip findViewById.
     */
    class Holder {

        private TextView txtUserName, txtUserFullName;
        private RoundedImageView imgUser;
        private ImageView imgAcceptRequest, imgCancelRequest;


    }

}
