/*
 * Wraps one template line's EDynArray, with FieldKey constants naming its positions. getType and
 * setType map keyword values at those positions to the line-kind constants. An end-of-template
 * flag, a description and a link to another node are held outside the array. The description and
 * the link can be set only after setAsEndTemplateNode.
 */
package com.obnedor.gl;

import com.obnedor.EDynArray;
import com.obnedor.files.FieldKey;

/**
 * A GL template line, held as a dynamic array with typed accessors.
 */
public class GLTemplateNode
{
	public static final int GROUP=1,
					 GL_ACCT=2,
					 TEMPLATE=3,
					 COMMENT=4,
					 TOTAL=5,
					 END_NODE=-1,
					 END_TEMPLATE=-2;
	private String end_template_desc="";
	
	/**
	 * Each key gives an attribute, a value and an optional sub-value position; DESC, END_DESC and
	 * ALT_DESC share field 1,3 at sub-values 1 to 3.
	 */
	public static final FieldKey ACTION=FieldKey.getFieldKey(1,1),
								 GROUP_ID=FieldKey.getFieldKey(1,2),
								 DESC=FieldKey.getFieldKey(1,3,1),
								 END_DESC=FieldKey.getFieldKey(1,3,2),
								 ALT_DESC=FieldKey.getFieldKey(1,3,3),
								 DET_LEVEL=FieldKey.getFieldKey(1,4),
								 CALL_ID=FieldKey.getFieldKey(1,5),
								 LOC_CALL_LEVEL=FieldKey.getFieldKey(1,6),
								 INDENT_LEVEL=FieldKey.getFieldKey(1,7),
								 END_START_FLAG=FieldKey.getFieldKey(1,8),
								 COST_CENTERS=FieldKey.getFieldKey(1,9),
								 TOTAL_LINE_VAL=FieldKey.getFieldKey(1,10),
								 TOTAL_RESULT=FieldKey.getFieldKey(1,11);
	private EDynArray data;
	
	private boolean editable=true;
	
	private boolean end_template_node;
	private GLTemplateNode template_node;
	
	public GLTemplateNode()
	{
		data=new EDynArray();
	}
	
	public GLTemplateNode(EDynArray data)
	{
		this.data=data;
	}
	
	public void setValue(FieldKey key,Object value)
	{
		// The deepest non-zero position decides whether a sub-value, a value or a whole attribute
		// is addressed; getValue follows the same rule.
		if(key.svm_pos>0)
			data.set(key.am_pos,key.vm_pos,key.svm_pos,value);
		else if(key.vm_pos>0)
			data.set(key.am_pos,key.vm_pos,value);
		else
			data.set(key.am_pos,value);
	}
	
	public EDynArray getValue(FieldKey key)
	{
		if(key.svm_pos>0)
			return data.get(key.am_pos,key.vm_pos,key.svm_pos);
		else if(key.vm_pos>0)
			return data.get(key.am_pos,key.vm_pos);
		else
			return data.get(key.am_pos);
	}
	
	public boolean isEditable()
	{
		return editable;
	}
	
	public void setEditable(boolean b)
	{
		this.editable=b;
	}
	
	public EDynArray getData()
	{
		return data;
	}
	
	public int getType()
	{
		// ACTION keywords are tested before GROUP_ID, so "Call" in GROUP_ID gives TEMPLATE only
		// when ACTION is not Comment, Start or Total, and a line matching none of them is a GL
		// account.
		if(getValue(ACTION).toString().equals("Comment"))
			return this.COMMENT;
		else if(getValue(ACTION).toString().equals("Start"))
			return this.GROUP;
		else if(getValue(ACTION).toString().equals("Total"))
			return this.TOTAL;
		else if(getValue(GROUP_ID).toString().equals("Call"))
			return this.TEMPLATE;
		else if(getValue(ACTION).toString().equals("End"))
			return this.END_NODE;
		
		return this.GL_ACCT;
	}
	
	public void setType(int type)
	{
		if(type==COMMENT)
			data.set(1,1,"Comment");
		else if(type==GROUP)
		{			
			data.set(1,1,"Start");
		}
		else if(type==TEMPLATE)
			data.set(1,2,"Call");
		else if(type==TOTAL)
			data.set(1,1,"Total");
		else if(type==END_NODE)
			data.set(1,1,"End");
		else{
			// Any other type, including GL_ACCT, blanks both positions so that getType falls
			// through to GL_ACCT.
			data.set(1,1,"");
			data.set(1,2,"");
		}
	}
	
	public boolean isEndTemplateNode()
	{
		return end_template_node;
	}
	public void setAsEndTemplateNode()
	{
		end_template_node=true;
	}
	public void setEndTemplateDesc(String s)
	{
		// setAsEndTemplateNode must be called first, and nothing here clears that flag again.
		if(!end_template_node)
			throw new IllegalArgumentException("The object is not of type END TEMPLATE NODE");
		this.end_template_desc=s;
	}
	public String getEndTemplateDesc()
	{
		return end_template_desc;
	}
	
	public void setTemplateNode(GLTemplateNode node)
	{
		if(!end_template_node)
			throw new IllegalArgumentException("The object is not of type END TEMPLATE NODE");
		this.template_node=node;
	}
	public GLTemplateNode getTemplateNode()
	{
		return template_node;
	}
}
