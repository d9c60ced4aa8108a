/*
 * Presents one requirement of a resolution result as a view on a single index into the shared
 * ResolutionResultInfo. Name, value and flag bits are read from parallel arrays at that index. The
 * satisfying bundles and their ratios come from the rb table under the Integer index, as a Vector
 * of Object[] pairs: a position in the result's bundle array and a Float ratio. Both arrays are
 * built on first call and then cached.
 */
package com.zalnoren.mprm.admin.impl.softrepository;

import com.zalnoren.mprm.admin.softrepository.resolve.Bundle;
import com.zalnoren.mprm.admin.softrepository.resolve.Requirement;

import java.util.Vector;

/**
 * This class represents a particular requirement from the <code>ResolutionResult</code>
 * task result.
 * 
 */
public class RequirementImpl implements Requirement {
  int index = -1;
  ResolutionResultImpl rrimpl = null;
  Bundle[] sb = null;
  float[] sbr = null;
  
  public RequirementImpl(int index, ResolutionResultImpl rrimpl) {
    this.index = index;
    this.rrimpl = rrimpl;
  }
  
  /**
   * Flag bits are 1 initial, 2 optional, 4 multiple, 8 extend and 0x10 satisfiable; for example,
   * flags 0x13 read as initial, optional and satisfiable.
   */
  public boolean isInitial() {
    return (rrimpl.rrinfo.requirementFlags[index] & 1) != 0;
  }

  public boolean isOptional() {
    return (rrimpl.rrinfo.requirementFlags[index] & 2) != 0;
  }

  public boolean isMultiple() {
    return (rrimpl.rrinfo.requirementFlags[index] & 4) != 0;
  }

  public boolean isExtend() {
    return (rrimpl.rrinfo.requirementFlags[index] & 8) != 0;
  }

  public boolean canBeSatisfied() {
    return (rrimpl.rrinfo.requirementFlags[index] & 0x10) != 0;    
  }

  public Bundle[] getSatisfyingBundles() {
    if(sb == null) {
      Vector bundles = (Vector)rrimpl.rrinfo.rb.get(new Integer(index));
      // makes sure rrimpl.b is filled
      rrimpl.getBundles();
      sb = new Bundle[bundles.size()];
      for (int i = 0; i < sb.length; i++) {
        // Element 0 of each pair is a position in rrimpl.b, so the pair {3, 0.5f} picks the fourth
        // bundle.
        sb[i] = rrimpl.b[((Integer)((Object[])bundles.elementAt(i))[0]).intValue()];
      }
    }
    
    return sb;
  }

  public float[] getSatisfyingBundleRatios() {
    if (sbr == null) {
      Vector bundles = (Vector)rrimpl.rrinfo.rb.get(new Integer(index));
      rrimpl.getBundles();
      sbr = new float[bundles.size()];
      for (int i = 0; i < sbr.length; i++) {
        // Element 1 is the ratio, so ratios line up position by position with
        // getSatisfyingBundles.
        sbr[i] = ((Float)((Object[])bundles.elementAt(i))[1]).floatValue();
      }
    }
    
    return sbr;
  }

  public String getName() {
    return rrimpl.rrinfo.requirementNames[index];
  }
    
  public String getValue() {
    return rrimpl.rrinfo.requirementValues[index];
  }

}
