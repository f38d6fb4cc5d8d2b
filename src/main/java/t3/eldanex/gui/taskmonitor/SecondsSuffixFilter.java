/*
 * Accepts values with an optional trailing " sec" by removing those four characters before the
 * inherited validation, so "30 sec" is checked as "30".
 */
package t3.eldanex.gui.taskmonitor;

import t3.utils.validation.InputValidator;

class SecondsSuffixFilter extends InputValidator
{
  final TaskMonitorView owner;

  
  SecondsSuffixFilter( TaskMonitorView v )
  {
    owner = v;
  }

  
  @Override
  public boolean isValid( String val )
  {
    if( val.endsWith( " sec" ) )
    {
      val = val.substring( 0, val.length() -4 );
    }
    
    return super.isValid( val );
  }

}
