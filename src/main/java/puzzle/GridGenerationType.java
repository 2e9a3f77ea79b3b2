/*
 * Names the four grid generation types and maps each one to label and title resource ids and to a
 * two-letter code. GridGameSettings stores their ordinals in preferences and reads them back
 * through values(), so reordering or inserting constants changes what saved values mean.
 */
package puzzle;

import dimension.DimensionIds;

public enum GridGenerationType
{
  ENGLISH,
  COMPACT,
  ARROW,
  US;
  
  private GridGenerationType() {}
  
  public static int getOptionIdentifier(GridGenerationType option)
  {
    switch (option)
    {
	    case US: 
		      return DimensionIds.usLabel;
	    case ARROW: 
	      return DimensionIds.arrowLabel;

	    case COMPACT: 
	      return DimensionIds.compactLabel;
	      
    	// ENGLISH is handled by this default branch.
    	default: 
    	    return DimensionIds.englishLabel;
    }
  }
  
  public static int getOptionTitleId(GridGenerationType type)
  {
    switch (type)
    {
    case US: 
      return DimensionIds.usTitle;
    case ARROW:
      return DimensionIds.arrowTitle;
    case COMPACT:
    	return DimensionIds.compactTitle;

    default: 
    	return DimensionIds.englishTitle;
    }
   
  }
  
  public static String getCode(GridGenerationType type)
  {
    switch (type)
    {
      case ENGLISH:
        return "CW";
      case COMPACT:
        return "CC";
      case ARROW:
        return "AC";
      case US:
        return "UC";
      default: 
        return null;
    }
    
  }

}
