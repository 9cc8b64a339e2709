/*
 * Defines a button that the client renders with xtype "treenode" and that can start expanded. Each
 * instance owns a built-in afterinit listener whose JavaScript stores a parameter value in
 * options.sonarray and then calls _node_init. That listener is listed ahead of the base class's
 * listeners and also carries the child index list, which is read and replaced through its first
 * parameter. The expanded flag is written to JSON and XML only when it is true.
 */
package com.fr.report.web.button.form;

import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.cache.list.IntList;
import com.fr.form.event.Listener;
import com.fr.form.ui.Button;
import com.fr.js.JavaScriptImpl;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ParameterProvider;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 树形下拉按钮，用于节点的收缩/展开
 */
public class TreeNodeToggleButton extends Button{
	
	/**
	 * 是否展开节点
	 */
	private boolean initExpanded = false;
	
	//由于父节点应该是可以标记出展开/收缩的状态，所以在afterinit事件中为父节点添加上相应属性	
	private Listener default_listener;
	
	/**
	 * This is the name of the parameter the script reads; its value starts as a formula and is
	 * evaluated when needed.
	 */
	private final static String SON_RANGE_INDEXLIST = "$$son_range_indexlist_container";
	
	public TreeNodeToggleButton() {
		super();
		
		JavaScriptImpl js = new JavaScriptImpl("this.options.sonarray = "+ SON_RANGE_INDEXLIST + ";this._node_init();");
		js.setParameters(new Parameter[]{new Parameter(SON_RANGE_INDEXLIST, new Formula("=$$son_range_indexlist"))});
		
		// Each instance builds its own listener, and clone gives the copy a separate listener
		// object.
		default_listener = new DefaultListener("afterinit", js);
	}


	public boolean isInitExpanded() {
		return initExpanded;
	}

	public void setInitExpanded(boolean isExpanded) {
		this.initExpanded = isExpanded;
	}


	/**
	 * the xtype of TreeNodeToggleButton
	 */
	public String getXType() {
		return "treenode";
	}
	
	/**
	 * 是否支持移动平台运行.
	 * @return 不支持.
	 */
	public boolean supportMobile(){
		return false;
	}
	
	/**
	 * 获取展开节点所在位置
	 */
	public IntList getRelativeIndexList(){

		// Takes the first parameter and uses a formula's result in place of the formula; it
		// returns that value only if it is an IntList, otherwise null, which is also the result
		// when there are no parameters.
		ParameterProvider[] parameters= default_listener.getAction().getParameters();
		
		if(parameters.length > 0){
			Object objectList = parameters[0].getValue();
			if (objectList instanceof Formula) {
				objectList = ((Formula)objectList).getResult();
			} 
			
			if (objectList instanceof IntList) {
				return (IntList)objectList;
			}
		} 
		return null;
	}
	
	public void setRelativeIndexList(IntList relativeIndexList){
		ParameterProvider[] parameters= default_listener.getAction().getParameters();
		if(parameters.length > 0){
			Object objectList = parameters[0].getValue();
			if (objectList instanceof Formula) {
				objectList = ((Formula)objectList).getResult();
			} 
			
			// The value is replaced only when the current value, or its formula result, is already
			// an IntList; otherwise nothing happens. Once replaced, the parameter holds the
			// IntList directly instead of a formula.
			if (objectList instanceof IntList) {
				parameters[0].setValue(relativeIndexList);
			}
		} 
	}
	
	/**
	 * 获取Listener，第0个为默认的展开节点监听器
	 * @param index
	 */
	public Listener getListener(int index) {
		// Index 0 is the built-in listener and the base indices shift by one; for example,
		// getListener(2) returns the base listener at index 1, consistent with getListenerSize
		// adding one.
		if (index == 0){
			return default_listener;
		}
		return super.getListener(index - 1);
	}

	/**
	 * 获取事件监听器的数量
	 */
	public int getListenerSize() {
		return super.getListenerSize() + 1;
	}

	/**
	 * 展开节点的监听器
	 */
	public Listener[] createListeners(Repository resposity) {
		// Here the built-in listener is appended last, whereas getListener places it first.
		return (Listener[]) ArrayUtils.addAll(super.createListeners(resposity), new Listener[]{default_listener});
	}
	
	public JSONObject createJSONConfig(Repository repository, Calculator calculator, NodeVisitor nodeVisitor) throws JSONException {
		JSONObject jo = super.createJSONConfig(repository, calculator, nodeVisitor);

		// The expand key is present only when the flag is true.
		if(this.initExpanded) {
			jo.put("expand", this.isInitExpanded());
		}
		return jo;
	}
	
	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if (tagName.equals("InitExpanded")) {
				String expanded = reader.getElementValue();
				// A null element value leaves the flag unchanged; parseBoolean yields true only
				// for "true" in any letter case.
				if(expanded != null) {
					this.setInitExpanded(Boolean.parseBoolean(expanded));
				}
			}
		}
	}
	
	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		// The tag is written only when the flag is true, so when it is absent on read, the default
		// of false applies.
		if(this.isInitExpanded()){
			writer.startTAG("InitExpanded").textNode(String.valueOf(this.isInitExpanded())).end();
		}
	}
	
	public boolean equals(Object obj) {
		if(obj == null || !(obj instanceof TreeNodeToggleButton)) {
			return false;
		}
		TreeNodeToggleButton that = (TreeNodeToggleButton)obj;
		// Equality ignores the built-in listener and its index list.
		return super.equals(obj) && this.initExpanded == that.initExpanded;
	}
	
	public Object clone() throws CloneNotSupportedException{
		TreeNodeToggleButton clone = (TreeNodeToggleButton)super.clone();
		clone.default_listener = (Listener)this.default_listener.clone();
			
		return clone;
	}
}
