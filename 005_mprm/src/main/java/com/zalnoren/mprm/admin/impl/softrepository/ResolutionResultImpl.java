/*
 * Wraps a ResolutionResultInfo and builds index-based BundleImpl and RequirementImpl views over it
 * on first use, caching each array in a field. Requirement views read this object's b array
 * directly, so they call getBundles before indexing into it. Each solution is a Vector of Integer
 * bundle indices; getResultBundles maps them to cached bundles and getResultBundleIndices returns
 * the raw ints.
 */
package com.zalnoren.mprm.admin.impl.softrepository;

import com.zalnoren.mprm.admin.softrepository.resolve.Bundle;
import com.zalnoren.mprm.admin.softrepository.resolve.Requirement;
import com.zalnoren.mprm.admin.softrepository.resolve.ResolutionResult;
import com.zalnoren.mprm.data.softrepository.ResolutionResultInfo;

import java.util.Vector;

/**
 * This class represents the result, obtained by the resolution algorithm.
 * 
 */
public class ResolutionResultImpl implements ResolutionResult {

  ResolutionResultInfo rrinfo = null;
  SoftwareRepositoryImpl sr = null;
  /**
   * One view per rrinfo.bundles entry at the same index; package-visible because RequirementImpl
   * indexes it.
   */
  Bundle[] b = null;
  Requirement[] r = null;
  /**
   * The requirements of r whose initial flag is set, kept in r's order.
   */
  Requirement[] ir  = null;
  
  public ResolutionResultImpl(ResolutionResultInfo rrinfo, SoftwareRepositoryImpl sr) {
    this.rrinfo = rrinfo;
    this.sr = sr;
  }
  
  /*
   * (non-Javadoc)
   * @see com.zalnoren.mprm.admin.softrepository.resolve.ResolutionResult#getBundles()
   */
  public Bundle[] getBundles() {
    if (b == null) {
      // A null bundles array gives an empty array, not null.
      int bl = rrinfo.bundles == null ? 0 : rrinfo.bundles.length;
      this.b = new Bundle[bl];
      for (int i = 0; i < bl; i++) {
        b[i] = new BundleImpl(i, this);
      }
    }
    return b;
  }  

  /*
   * (non-Javadoc)
   * @see com.zalnoren.mprm.admin.softrepository.resolve.ResolutionResult#getRequirements()
   */
  public Requirement[] getRequirements() {  
    if (r == null) {
      // The requirement count comes from requirementNames; the flags and values arrays are read at
      // the same indices.
      int rl = rrinfo.requirementNames == null ? 0 : rrinfo.requirementNames.length;
      this.r = new Requirement[rl];
      for (int i = 0; i < rl; i++) {
        r[i] = new RequirementImpl(i, this);
      }
    }
    return r;
  }

  /*
   * (non-Javadoc)
   * @see com.zalnoren.mprm.admin.softrepository.resolve.ResolutionResult#getInitialRequirements()
   */
  public Requirement[] getInitialRequirements() {  
    if (ir == null) {
      if (r == null) {
        getRequirements();
      }
      
      Vector tmp = new Vector(r.length);
      for (int i = 0; i < r.length; i++) {
        if(r[i].isInitial()) {
          tmp.addElement(r[i]);
        }
      }
      
      ir  = new Requirement[tmp.size()];
      tmp.copyInto(ir);
    }
    return ir;
  }

  /*
   * (non-Javadoc)
   * @see com.zalnoren.mprm.admin.softrepository.resolve.ResolutionResult#getSolutionsCount()
   */
  public int getSolutionsCount() {
    return this.rrinfo.solutionsCount;
  }

  /*
   * (non-Javadoc)
   * @see com.zalnoren.mprm.admin.softrepository.resolve.ResolutionResult#getResultBundles(int)
   */
  public Bundle[] getResultBundles(int solutionNumber) {
    if (this.b == null) {
      getBundles();
    }

    // The solution number indexes solutionBundleIndices directly, so it must lie within that
    // array.
    Vector v = rrinfo.solutionBundleIndices[solutionNumber];
    Bundle[] result = new Bundle[v.size()];
    for (int i = 0; i < v.size(); i++) {
      result[i] = b[((Integer)v.elementAt(i)).intValue()];
    }
    
    return result;
  }

  
  /*
   * (non-Javadoc)
   * @see com.zalnoren.mprm.admin.softrepository.resolve.ResolutionResult#getResultBundleIndices(int)
   */
  public int[] getResultBundleIndices(int solutionNumber) {
    // A solution number at or past the array length, or a null array, gives
    // IllegalArgumentException.
    if(rrinfo.solutionBundleIndices != null && solutionNumber < rrinfo.solutionBundleIndices.length) {
      Vector v = rrinfo.solutionBundleIndices[solutionNumber];
      int [] result = new int[v.size()];
      for (int i = 0; i < v.size(); i++) {
        result[i] = ((Integer)v.elementAt(i)).intValue();
      }
      return result;
    }
    
    throw new IllegalArgumentException("Solution with number " + solutionNumber
        + "does not exist.");
  }

}
