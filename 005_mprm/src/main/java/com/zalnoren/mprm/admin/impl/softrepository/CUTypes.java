package com.zalnoren.mprm.admin.impl.softrepository;

/**
 * This class represent some of the custom properties types used by sw repository.
 *
 */
public class CUTypes {

/**
 * Define what is the root custom property type 
 * for content in this sw repository of concrete bundle.
 * For content-level properties {@link #getConcreteTypeRootCUTypeForContent(String)}
 * must be used!
 * @param typeName - like java, lwp, etc.
 * @return cup type in requred form.
 */
public static String getConcreteTypeRootCUType(String typeName){
	// Example: "java" gives "mprm.sr.java.properties".
	return "mprm.sr."+typeName+".properties";
 }
 
 
/**
 * Define what is the root custom property type 
 * for content-level description in this sw repository of 
 * concrete composition bundle member.
 * @param typeName - like java, lwp, etc.
 * @return cup type in requred form.
 */
 public static String getConcreteTypeRootCUTypeForContent(String typeName){
	// Example: "java" gives "mprm.sr.java.content.properties".
	return "mprm.sr."+typeName+".content"+".properties";
 }
 
 
 /**
 * Define what is the Custom property type that implements the compositon 
 * relation for concrete compositon type and concrete composition bundle 
 * member type 
 * @param compositionConctereType - the relation composition type/
 * @param componentConcreteType - the type for components in the relation.
 * @return cup type in requred form.
 */
 
 public static String getCompositionRelationCUType(String compositionConctereType,String componentConcreteType){
    // Example: "comp" and "java" give "mprm.sr.comp.java".
    return "mprm.sr."+compositionConctereType+"."+componentConcreteType;
 }
 
 
  /**
 * Define the identification of a concret instance of custom property that 
 * implements the compositon relation for concrete compositon bundle id and 
 * concrete composition bundle member content id
 * @param compositionID - the compositon bundle id
 * @param componentContentID - end component bundle content id
 * @return the instance identification form required.
 */
 public static String getCompositionRelationCU_ID(String compositionID, String componentContentID){
   // Example: "b1" and "c1" give "b1.c1". The parsers below split at the first '.', so the bundle
   // id part must contain no dot to be recovered intact.
   return compositionID+"."+componentContentID;

 }
 
 
 /**
 * Returns the bundle id part of the identification of a concrete instance of  
 * custom property that implements the compositon relation.
 * @param cuID - the identification (bundle id and content id).
 * @return the bundle id.
 */
 
 public static final String getBundleID(String cuID){
   int index=cuID.indexOf('.');
   // With no dot, the whole string is taken as the bundle id.
   if(index==-1){return cuID;}
   return cuID.substring(0,index);
 }


 /**
 * Returns the content id part of the identification of a concrete instance 
 * of custom property that implements the compositon relation
 * @param cuID - the identification (bundle id and content id).
 * @return the content id.
 */
 public static final String getComponentContentID(String cuID){
   int index=cuID.indexOf('.');
   // With no dot there is no content id, so null is returned. Example: "b1.c1.x" gives "c1.x".
   if(index==-1){return null;}
   return cuID.substring(index+1);
 }
 
}
