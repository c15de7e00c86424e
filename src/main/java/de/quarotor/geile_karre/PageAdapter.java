/*
 * Supplies two pages to a ViewPager. Page 0 holds fixed buttons plus a login/logout button. Page 1
 * has nine slots, filled from the logged-in element's button list. The Context must be Home,
 * because instantiateItem casts it to get the inflater and to report the page position, and every
 * click is forwarded to Home.buttonClicked. setButtonWidth and setLoginElement take effect only
 * for pages built after they are called, since instantiateItem reads both fields at build time.
 */
package de.quarotor.geile_karre;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import de.quarotor.geile_karre.Service.ButtonElement;
import de.quarotor.geile_karre.Service.LoginElement;

import java.util.ArrayList;

public class PageAdapter extends PagerAdapter implements OnClickListener
{
    //Context
    private Context ctx;
    
    /**
     * When this is null or not logged in, page 0 shows "Login" and page 1 keeps all nine slots
     * hidden.
     */
    private LoginElement element;
    
    /**
     * Used as the height of every button this adapter sizes.
     */
    private int buttonWidth;
    
    //Contructor
    public PageAdapter(Context ctx) {
        this.ctx = ctx;
    }

    public void setButtonWidth(int width) {
    	buttonWidth = width;
    }
    
    public void setLoginElement(LoginElement element) {
		this.element=element;
	}
    
    /**
     * Maps "10" through "18" to btn10 through btn18, for example "13" to R.id.btn13. Any other
     * string, including "5", returns 0.
     */
    public int getButtonId(String pos) {
    	int id = 0; 
    	
    	if(pos.equals("10"))
    		id = R.id.btn10;
    	if(pos.equals("11"))
    		id = R.id.btn11;
    	if(pos.equals("12"))
    		id = R.id.btn12;
    	if(pos.equals("13"))
    		id = R.id.btn13;
    	if(pos.equals("14"))
    		id = R.id.btn14;
    	if(pos.equals("15"))
    		id = R.id.btn15;
    	if(pos.equals("16"))
    		id = R.id.btn16;
    	if(pos.equals("17"))
    		id = R.id.btn17;
    	if(pos.equals("18"))
    		id = R.id.btn18;
    	
    	return id;
    }
    
	//Anzahl der Views
	@Override
    public int getCount() {
        // The count is fixed at two pages, whatever the button list holds.
        return 2;
    }
    
	//Erstellen der View
    @Override
    public Object instantiateItem(View collection, int position) {
    	View layout;
        
        LayoutInflater inflater = ((Home) ctx).getLayoutInflater();
        Resources res = ctx.getResources();
        
        // Any position other than 0 builds the second page.
        if(position == 0) {
        	((Home) ctx).setPagePosition(0);
        	layout = inflater.inflate(R.layout.first, null);
        	
        	Button btnMagazin = (Button) layout.findViewById(R.id.btnMagazin);
        	btnMagazin.setOnClickListener(this);
        	btnMagazin.setHeight(buttonWidth);
        	
        	Button btnForum = (Button) layout.findViewById(R.id.btnForum);
        	btnForum.setOnClickListener(this);
        	btnForum.setHeight(buttonWidth);
        	
        	Button btnSuche = (Button) layout.findViewById(R.id.btnSuche);
        	btnSuche.setOnClickListener(this);
        	btnSuche.setHeight(buttonWidth);
        	
        	Button btnTreffen = (Button) layout.findViewById(R.id.btnTreffen);
        	btnTreffen.setOnClickListener(this);
        	btnTreffen.setHeight(buttonWidth);
        	
        	Button btnHilfe = (Button) layout.findViewById(R.id.btnHilfe);
        	btnHilfe.setOnClickListener(this);
        	btnHilfe.setHeight(buttonWidth);
        	
        	Button btnFotos = (Button) layout.findViewById(R.id.btnFotos);
        	btnFotos.setOnClickListener(this);
        	btnFotos.setHeight(buttonWidth);
        	
        	Button btnNice = (Button) layout.findViewById(R.id.btnNice);
        	btnNice.setOnClickListener(this);
        	btnNice.setHeight(buttonWidth);
        	
        	Button btnAnzeigen = (Button) layout.findViewById(R.id.btnAnzeigen);
        	btnAnzeigen.setOnClickListener(this);
        	btnAnzeigen.setHeight(buttonWidth);
        		
        	// Kept in the field so the login button of the most recently built first page stays
        	// reachable.
        	btnLogin = (Button) layout.findViewById(R.id.btnLogin);
  			btnLogin.setHeight(buttonWidth);
	      
  			if (element!=null&&element.isLoggedIn())	      
  			{
	       		btnLogin.setText("Logout");
	       		Drawable drawable = res.getDrawable(R.drawable.homebtn);
	  			btnLogin.setBackgroundDrawable(drawable);

	       		ArrayList<ButtonElement> buttons = element.getButtons();
	       		for(int i=0; i<buttons.size();i++) {
		        	// Only entries at position "5" land on page 0, where they take over the help
		        	// button's text and background. If several entries share "5", the last one
		        	// wins.
		        	if(buttons.get(i).getPos().equals("5")) {
		        		Button btn = (Button) layout.findViewById(R.id.btnHilfe);
		        		
		        		
		        		btn.setText(buttons.get(i).getTitel());
		        		btn.setOnClickListener(this);
		        		
		        		// "blue" selects homebtn; any other color, including an empty one, selects
		        		// the red background.
		        		if(buttons.get(i).getColor().equals("blue")) {
		        			Drawable drawable1 = ctx.getResources().getDrawable(R.drawable.homebtn);
		        			btn.setBackgroundDrawable(drawable1);
		        		} else {
		        			Drawable drawable1 = ctx.getResources().getDrawable(R.drawable.homebtnred);
		        			btn.setBackgroundDrawable(drawable1);
		        		}
		        	}
	       		}
       		} else {
	       		btnLogin.setText("Login");
	       		Drawable drawable = res.getDrawable(R.drawable.homebtnred);
	  			btnLogin.setBackgroundDrawable(drawable);
	       	}

  		
        	// The listener is set after both branches, so Login and Logout clicks both reach
        	// onClick.
        	btnLogin.setOnClickListener(this);
        	
        } else {
        	((Home) ctx).setPagePosition(1);
        	layout = inflater.inflate(R.layout.second, null);
        	
        	Button button;
        	
        	// All slots start hidden, so only positions named in the list reappear. For example,
        	// entries "12" and "5" show just btn12 here, while "5" goes to page 0.
        	layout.findViewById(R.id.btn10).setVisibility(View.INVISIBLE);
            layout.findViewById(R.id.btn11).setVisibility(View.INVISIBLE);
            layout.findViewById(R.id.btn12).setVisibility(View.INVISIBLE);
            layout.findViewById(R.id.btn13).setVisibility(View.INVISIBLE);
            layout.findViewById(R.id.btn14).setVisibility(View.INVISIBLE);
            layout.findViewById(R.id.btn15).setVisibility(View.INVISIBLE);
            layout.findViewById(R.id.btn16).setVisibility(View.INVISIBLE);
            layout.findViewById(R.id.btn17).setVisibility(View.INVISIBLE);
            layout.findViewById(R.id.btn18).setVisibility(View.INVISIBLE);
    
       		if (element!=null&&element.isLoggedIn())	      
      		{

		       		ArrayList<ButtonElement> buttons = element.getButtons();
		       		for(int i=0; i<buttons.size();i++) {
			        	if(!buttons.get(i).getPos().equals("5")) {
			        		
			        		// The entry's position string picks the slot through getButtonId.
			        		button = (Button) layout.findViewById(getButtonId(buttons.get(i).getPos()));
			        		button.setVisibility(View.VISIBLE);
			        		button.setText(buttons.get(i).getTitel());
			        		button.setHeight(buttonWidth);
			        		button.setOnClickListener(this);
			        		
			        		if(buttons.get(i).getColor().equals("blue")) {
			        			
			        			Drawable drawable1 = res.getDrawable(R.drawable.homebtn);
				        		button.setBackgroundDrawable(drawable1);
				        		
			        		} else {
			        			
			        			Drawable drawable1 = res.getDrawable(R.drawable.homebtnred);
				        		button.setBackgroundDrawable(drawable1);
				        		
			        		}
			        	}
		       		}

			            
       		}
        	
        }
        
        ((ViewPager) collection).addView(layout);
        
        // The inflated view itself serves as the page key that isViewFromObject checks.
        return layout;
    }
 
    @Override
    public void destroyItem(View collection, int position, Object view) {
        ((ViewPager) collection).removeView((View) view);
    }
 
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity holds because instantiateItem returns the very view it added.
        return view==object;
    }
    
 
    /**
     * Clicks from both pages go to Home, which tells them apart by the view passed in.
     */
    @Override
	public void onClick(View v) {
    	((Home) ctx).buttonClicked(v);
	}
    
	/**
	 * This stays null until page 0 is built first, and is replaced each time page 0 is rebuilt.
	 */
	Button btnLogin;
}
