/*
 * Shows a list of SimCard items above a WebView, both taken from the inflated main_visualizar
 * layout. setItems stores the list and builds a SimCardAdapter around it with three click
 * listeners. Tapping a row then renders that card's subtitle as HTML in the WebView.
 */
package sim.salud.cartillaVacunacion2.lista;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import card.SimCard;
import card.SimCardAdapter;

import java.util.List;

import sim.salud.cartillaVacunacion2.R;

public class VisualizaView extends LinearLayout {
	private Context context;
	private ListView listView;
	private List items;
	private WebView webView;
	private View inflatedView;	
	  
    public VisualizaView(Context context, AttributeSet atributos) {
        super(context,atributos);
        this.context=context;
        // Inflating with this as root attaches the layout's children to this LinearLayout, so the
        // findViewById calls below can find listView and webView1.
        inflatedView = LayoutInflater.from(context).inflate(R.layout.main_visualizar, this);        
        listView = (ListView) findViewById(R.id.listView);
        webView = (WebView)findViewById(R.id.webView1);      
    }
    
    /**
     * The adapter and row listener are rebuilt on each call, so every setItems replaces the rows
     * and the listeners together.
     */
    private void bindAdapter(OnClickListener firstClickListener, OnClickListener secondClickListener,OnClickListener thirdClickListener){    	
    	listView.setAdapter(new SimCardAdapter(context, items,firstClickListener, secondClickListener,thirdClickListener));
    	listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView parent, View view, int position,
					long id) {
				// The card is read back by the clicked position from whatever adapter the list
				// holds at click time.
				SimCard card = (SimCard)listView.getAdapter().getItem(position);				
				webView.loadData(card.getSubtitle(), "text/html; charset=utf-8", "UTF-8");
			}  		
    	});
    }
    
	public void setItems(List items,OnClickListener firstClickListener, OnClickListener secondClickListener,OnClickListener thirdClickListener) {
		this.items = items;
		bindAdapter(firstClickListener, secondClickListener, thirdClickListener);		
	}	
	public List getItems(){
		return items;
	}
	public ListView getListView() {
		return listView;
	}
	public WebView getWebView() {
		return webView;
	}
	public void setListView(ListView listView) {
		this.listView = listView;
	}
	public void setWebView(WebView webView) {
		this.webView = webView;
	}    
}
