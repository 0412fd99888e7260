/*
 * Holds one ranked display entry: package name, label, icon, raw value, its share and that share
 * scaled to the largest entry; the constructor only copies arguments.
 */
package com.teltario.powerstatistics;

import android.graphics.drawable.Drawable;

public class RankItem 
{
	public String pkgName;
	public String name;
	
	public double value;
	
	public double percentage;   
	    
    public double percentageNormal;
    
    public Drawable icon;
    
    RankItem(String pkgname, String displayname, Drawable itemicon, double itemvalue, double itempercentage, double itempercentageNormal) 
    {
    	pkgName = pkgname;
    	name = displayname;
    	icon = itemicon;
    	value = itemvalue;
    	percentage = itempercentage;
    	percentageNormal = itempercentageNormal;
    }

}
