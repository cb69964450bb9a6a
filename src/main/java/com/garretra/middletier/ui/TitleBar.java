/*
 * A compound view that inflates the title_bar layout into itself, keeps references to its title
 * text, icon and menu button, and applies the optional "title" and "iconSrc" XML attributes at
 * construction. setIconSrc turns a file path into a drawable name by cutting off the directory and
 * extension, looks that name up among the application's drawables and passes the id on to setIcon.
 */
package com.garretra.middletier.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garretra.middletier.R;

public class TitleBar extends LinearLayout {
 private TextView titleText;
 private ImageView iconView;
 private ImageButton menuButton;
 private Context context;
 
	public TitleBar(Context context, AttributeSet attrs) {
		super(context,attrs);
		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated with no parent and then added as a child, so the findViewById
		// calls below search this view's own subtree.
		View view = li.inflate(R.layout.title_bar, null);
		addView(view);
		
		titleText = (TextView) findViewById(R.id.textViewTitle);
		iconView = (ImageView) findViewById(R.id.imageViewIcon);
		setMenuButton((ImageButton) findViewById(R.id.menuButton));
		// The context must be stored before the attributes are applied, because setIconSrc below
		// reads it.
		this.context = context;
		
		//get the attributes defined in xml
		TypedArray a = getContext().obtainStyledAttributes( attrs, R.styleable.com_garretra_middletier_ui_TitleBar);
		String title = a.getString(R.styleable.com_garretra_middletier_ui_TitleBar_title);
		if(title != null){
			setTitle(title);
		}
		String iconSrc = a.getString(R.styleable.com_garretra_middletier_ui_TitleBar_iconSrc);
		if(iconSrc != null){
			setIconSrc(iconSrc);
		}
		// Recycling releases the TypedArray, so both attributes have to be read before this call.
		a.recycle();
		
	}
	private void setMenuButton(ImageButton imageButton) {
		this.menuButton = imageButton;
		
		
	}
	public ImageButton getMenuButton(){
		return menuButton;
	}
	public void setIcon(int resId){
		iconView.setImageResource(resId);
	}
	// Resolves a drawable by the file name (without extension) of the given path
	public void setIconSrc(String src){
		int iconId;
		// The file name runs from after the last slash to before the first dot; for example
		// "icons/home.big.png" becomes "home.big.png" and then "home".
		String fileName = src.substring(  src.lastIndexOf("/")+1);
		fileName = fileName.substring(0,fileName.indexOf("."));
		String packageName = context.getApplicationContext().getPackageName();
		// getIdentifier returns 0 when no drawable of that name exists, and that 0 is passed to
		// setIcon unchanged.
		iconId = context.getApplicationContext().getResources().getIdentifier(fileName,"drawable",packageName);
		setIcon(iconId);
	}
	public void setTitle(String title){
		titleText.setText(title);
	}
}
