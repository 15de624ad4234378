/*
 * Builds the home screen list from two JSON files in the app's internal files directory, both
 * parsed once in the constructor. Row 0 is a search box, rows 1 and 2 show recommended sites five
 * per row, and each later row shows one site category with up to four site buttons. Each click
 * builds a URL and passes it to MainActivity.loadURLFromHomeList by casting the context, so the
 * adapter needs a MainActivity context. Icons are decoded from image files whose paths come from
 * StorageManager.
 */
package com.app.webnavs.list;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.app.webnavs.MainActivity;
import com.app.webnavs.R;
import com.app.webnavs.StorageManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeListAdapter extends BaseAdapter {
	private Context context;
	
	private ArrayList<SiteList> siteList;
	private ArrayList<RecommendItem> recommendItemList;
	/**
	 * BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded, which
	 * leaves the button without an image.
	 */
	private Bitmap getBitmapFromInternal(String name){
		String filePath = StorageManager.sharedInstance(context).getImagePath(name);
		 Bitmap bmp = BitmapFactory.decodeFile(filePath);
		 return bmp;
	}
	
	private Bitmap getBitmapFromAsset(String strName)
	{
	  AssetManager assetManager = context.getAssets();

	  InputStream istr = null;
	try {
		istr = assetManager.open("images/" + strName);
	} catch (IOException e) {
		e.printStackTrace();
	}
	  Bitmap bitmap = BitmapFactory.decodeStream(istr);

	  return bitmap;
	}
	
	/**
	 * Reads a file from the internal files directory as UTF-8 and appends a newline after every
	 * line, so lines a and b come back as a and b each followed by a newline; a missing or
	 * unreadable file gives null.
	 */
	public String readFile(String filename) {
	        String content = null; 
	        BufferedReader reader = null;

	        try
	        {    
	        	String path = context.getFilesDir().getAbsolutePath()+ File.separator+ filename;
	        	InputStream input = new FileInputStream(path);
	            reader = new BufferedReader(new InputStreamReader(input, "UTF-8"));    
	            content = "";
	            String mLine = reader.readLine();    
	            while (mLine != null)   
	            {    
	                content += mLine + "\n";    
	                mLine = reader.readLine();    
	            }       
	        }
	        catch(IOException ie){    
	            content = null;    
	        }    
	        finally   
	        {    
	            // The reader is closed whether or not reading failed, and an error while closing
	            // is ignored without changing the result.
	            try{    
	                if(reader != null){    
	                    reader.close();    
	                }    
	            }catch(IOException ie){    
	            }

	        }
	        return content; 
	    }
	/**
	 * Fills siteList with one SiteList per category. CategoryName, CategoryLogo and LstWebSite are
	 * required, so a category that lacks one throws and stops parsing, keeping only the categories
	 * already added.
	 */
	private void parseSites(){
		String json = readFile("sites.json");
		// Before the first sync there is no file, and the list keeps its three fixed rows.
		if (json == null)
			return;
		try {
			JSONArray jarray = new JSONArray(json);
			// An empty array leaves siteList null, so getCount reports only the three fixed rows.
			if (jarray.length()>0){
				siteList = new ArrayList<SiteList>();
				for (int i=0; i<jarray.length(); i++){
					JSONObject jobj = jarray.getJSONObject(i);
					SiteList siteobj = new SiteList();
					siteobj.setName(jobj.getString("CategoryName"));
					siteobj.setLogoURL(jobj.getString("CategoryLogo"));
					JSONArray larray = jobj.getJSONArray("LstWebSite");
					if (larray!=null && larray.length()>0){
						ArrayList<SiteListItem> items = new ArrayList<SiteListItem>();
						siteobj.setItems(items);
						for (int k=0; k<larray.length(); k++){
							JSONObject lobj = larray.getJSONObject(k);
							SiteListItem item = new SiteListItem();
							item.setName(lobj.getString("WebName"));
							item.setUrl(lobj.getString("WebUrl"));
							siteobj.getItems().add(item);
						}
						
					}
					siteList.add(siteobj);
				}
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Only the first element of the recommend array is read; its LstWebSite entries become
	 * RecommendItems, and each field is set only when it is present and not JSON null.
	 */
	private void parseRecommends(){
		String recommendJSON = readFile("recommend.json");
		if (recommendJSON == null)
			return;
		try {
			JSONArray arr = new JSONArray(recommendJSON);
			if (arr.length()<1)
				return;
			JSONObject obj = arr.getJSONObject(0);
			
			JSONArray lst = obj.getJSONArray("LstWebSite");
			if (lst !=null && lst.length()>0){
				recommendItemList = new ArrayList<RecommendItem>();
				for (int i=0; i<lst.length(); i++){
					JSONObject item = lst.getJSONObject(i);
					if (item!=null){
						RecommendItem mItem = new RecommendItem();
						if (item.has("WebName") && !item.isNull("WebName")){
							mItem.setName(item.getString("WebName"));
						}
						if (item.has("WebUrl") && !item.isNull("WebUrl")){
							mItem.setUrl(item.getString("WebUrl"));
						}
						if (item.has("Logo") && !item.isNull("Logo")){
							mItem.setImageURL(item.getString("Logo"));
						}
						recommendItemList.add(mItem);
					}

				}
			}	
		} catch (JSONException e) {
			e.printStackTrace();
		}
		}


	/**
	 * Both files are parsed once here, so later changes to them are not picked up by this adapter.
	 */
	public HomeListAdapter(Context c) {
		context = c;
		parseRecommends();
		parseSites();
		
	}
	@Override
	public int getCount() {
		// Three fixed rows (search and two recommend rows) plus one row per category; four
		// categories give 7 rows.
		return siteList !=null ? siteList.size()+3:3;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
		public int getViewTypeCount(){
			return 3;
		}

		@Override
		public int getItemViewType(int position) {
			if (position == 0)
				return 0;
			else if (position == 1||position == 2)
				return 1;
			return 2;
		}
	@Override	
	public View getView(final int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		// Inflate only when nothing is recycled; a reused view keeps its old text, images and
		// listeners, which is why each branch below rebinds them on every call.
		if (convertView == null){
			switch(type){
			case 0:{
				convertView = View.inflate(context,
						R.layout.list_search_item, null);
				break;
				}
			case 1:{
				convertView = View.inflate(context,
						R.layout.list_recommend_items, null);
				break;
				}
			case 2:{
				convertView = View.inflate(context,
						R.layout.list_site_item, null);
				break;
				}
			}
		}
		if (position == 0){
			final ImageButton btnSearch = (ImageButton) convertView.findViewById(R.id.btnSearch);
			final TextView textView = (TextView) convertView.findViewById(R.id.textSearch);
	
			textView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// Only the keyboard's search action submits; the typed text is URL-encoded onto the
					// search URL, and then the field is cleared and the keyboard hidden.
					if (actionId == EditorInfo.IME_ACTION_SEARCH){
						MainActivity mainActivity = (MainActivity) context;
						mainActivity.loadURLFromHomeList("http://m.baidu.com/from=1011851a/s?word="+Uri.encode(textView.getText().toString()));
						textView.setText("");
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				 imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
					}
					return true;
				}
			});
			btnSearch.setOnClickListener(new View.OnClickListener() {					
				@Override
				public void onClick(View v) {
						MainActivity mainActivity = (MainActivity) context;
						mainActivity.loadURLFromHomeList("http://m.baidu.com/from=1011851a/s?word="+Uri.encode(textView.getText().toString()));
						textView.setText("");
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				 imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
							}
			});
		}else if (type == 1){

			if (recommendItemList != null && recommendItemList.size() > 0){
				// rows 1 and 2 each show five recommended items
				int rowEnd = position*5;
				int begin = (position-1)*5;
				int end = 0;
				if (recommendItemList.size() >= rowEnd)
					end = rowEnd;
				else
					end = recommendItemList.size();
				int[] recommandId = {R.id.btn_img_1,R.id.btn_img_2,R.id.btn_img_3,R.id.btn_img_4,R.id.btn_img_5};
				int[] recommandTextId = {R.id.text_1,R.id.text_2,R.id.text_3,R.id.text_4,R.id.text_5};
				for (int i = begin; i< end; i++){
					ImageButton btn;
					TextView text;
					int idx = i;
					// Maps items 5 to 9 onto slots 0 to 4 of the second row.
					if (i >= 5)
						idx = i-5;
					btn = (ImageButton) convertView.findViewById(recommandId[idx]);
					text = (TextView) convertView.findViewById(recommandTextId[idx]);
					if (text!=null){
						text.setText(recommendItemList.get(i).getName());
					}
					if (btn!=null){
						// Copied into a final local so that each listener opens its own item's
						// URL.
						final String url = recommendItemList.get(i).getUrl();
						btn.setImageBitmap(getBitmapFromInternal(recommendItemList.get(i).getImageURL()));
						btn.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								MainActivity mainActivity = (MainActivity) context;
								mainActivity.loadURLFromHomeList(url);
								
							}
						});
					}
				}
				// Slots past the row's last item are cleared, as a recycled row may still hold
				// another row's items.
				for (int idx = Math.max(end-begin, 0); idx < recommandId.length; idx++){
					((TextView) convertView.findViewById(recommandTextId[idx])).setText("");
					ImageButton btn = (ImageButton) convertView.findViewById(recommandId[idx]);
					btn.setImageBitmap(null);
					btn.setOnClickListener(null);
				}
			}
		}else if (type == 2){
			if (siteList!=null && siteList.size()>0){
				// Category rows start at position 3, so position 3 shows siteList index 0.
				int pos = position-3;
				SiteList list = siteList.get(pos);
				ImageButton btnCateImg = (ImageButton) convertView.findViewById(R.id.cate_img);
				if (btnCateImg!= null)
					btnCateImg.setImageBitmap(getBitmapFromInternal(list.getLogoURL()));
				TextView textCate = (TextView) convertView.findViewById(R.id.cate_name);
				textCate.setText(list.getName());
				int[] listId = {R.id.btn_site_1,R.id.btn_site_2,R.id.btn_site_3,R.id.btn_site_4};
				// Only the first four items of a category get buttons; any further items are
				// skipped.
				for (int k=0; k<list.getItems().size(); k++){
					if (k < listId.length){
						Button btn = (Button) convertView.findViewById(listId[k]);
						btn.setText(list.getItems().get(k).getName());
						btn.setTag(list.getItems().get(k));
						final String url = list.getItems().get(k).getUrl();
						btn.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								MainActivity mainActivity = (MainActivity) context;
								mainActivity.loadURLFromHomeList(url);
								
							}
						});
					}
	
				}
				// Buttons past the category's last item are cleared, as a recycled row may still
				// hold another category's sites.
				for (int k=list.getItems().size(); k<listId.length; k++){
					Button btn = (Button) convertView.findViewById(listId[k]);
					btn.setText("");
					btn.setTag(null);
					btn.setOnClickListener(null);
				}
			}
		}
		return convertView;
	}
}
