/*
 * Static helpers that move field values between Swing forms built from XML definitions and XML job
 * documents. Components carry their settings as client properties: the parsed attribute map sits
 * under "attributes" and the data key under "xmlName". getDataComponents picks out the components
 * that hold data. getDataMapFromComponent reads them into a map, and getXmlJobData turns that map
 * into a data document with one job element followed by connection elements; getComponentJobValues
 * and convertXmlToJobValues parse such documents back into JobValue arrays through
 * JobValueHandler. The reverse path, setComponentJobValues and setMapDataForComponentsChildren,
 * clears a form and pushes values into components by xmlName, while a shared per-class cache of
 * public methods backs the reflective invokeMethod calls.
 */
package com.uc4.be.guibuilder.main;

import com.uc4.be.data.TableData;
import com.uc4.be.gui.remote.CITGuiException;
import com.uc4.be.gui.remote.JobValue;
import com.uc4.be.gui.util.GuiUtil;
import com.uc4.be.gui.util.ListItem;
import com.uc4.be.gui.widgets.table.DTable;
import com.uc4.be.gui.widgets.table.DTableModel;
import com.uc4.be.guibuilder.guicomp.GUIComboBox;
import com.uc4.be.guibuilder.screen.AbstractXmlListener;
import com.uc4.be.guibuilder.screen.TablePanel;
import com.uc4.be.guibuilder.screen.XmlCheckBox;
import com.uc4.be.guibuilder.screen.XmlGuiPanel;
import com.uc4.be.guibuilder.screen.XmlReader;
import com.uc4.be.guibuilder.screen.XmlTextFieldDocument;
import com.uc4.be.threading.ThreadContext;
import com.uc4.be.util.Base64;
import com.uc4.be.util.DBG;
import com.uc4.be.util.Errno;
import com.uc4.be.util.ErrorMsg;
import com.uc4.be.util.Msgs;
import com.uc4.be.util.ServerUtil;
import com.uc4.be.util.StringUtil;
import com.uc4.be.xml.XmlUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.JTextComponent;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class provides the utilities needed for the clients to work generically.
 *
 */
public class Util
{
   static {
      // Runs once when the class loads, so the cipher behind ServerUtil.encrypt in getXmlJobData
      // is initialized before any job data is serialized.
      ServerUtil.init( "AES" );
   }

   /**
    * Cache from a class name to a list of two-element arrays {method name, Method} covering every
    * public method of that class; supportsMethod fills it on the first query for a class, while
    * invokeMethod and getMethodRef only read it.
    */
   private static Map supportsMethodMap = new HashMap();

   /**
    * 
    * SAX handler for interpreting the data inserted by the client.
    * It transforms the data to a key - pair value.
    * The attributes of the job and cit tags are the key value pairs.
    * The name of the attribute is the key and the attribute value is the value part of the pair. 
    *
    */
   public static class JobValueHandler extends DefaultHandler
   {
      /**
       * Collects one JobValue per attribute across a whole parse, in document order; nothing
       * resets it, so each parse needs a fresh handler, and the outer class reads the list
       * directly once parsing ends.
       */
      private List jobValueList = new ArrayList();

      public void startElement( String uri, String localName, String tagName, Attributes attributes ) throws SAXException
      {
         super.startElement( uri, localName, tagName, attributes );

         // Every attribute of a job or cit element becomes a value, including marker attributes
         // whose names end in E_n_c_r_y_p_t_e_d; such a marker is kept here and also sets the
         // encrypted flag of its base attribute.
         if( tagName.equals( "job" ) || tagName.equals( "cit" ) )
         {
            int sz = attributes.getLength();

            for( int i = 0; i < sz; i++ )
            {
               String xmlName = attributes.getQName( i );
               String value = attributes.getValue( i );
               // Looks on the same element for an attribute named after this one plus the suffix:
               // with attributes x and xE_n_c_r_y_p_t_e_d present, the value for x is created with
               // encrypted set to true.
               String encrypted = attributes.getValue( xmlName + "E_n_c_r_y_p_t_e_d" );
               JobValue j = new JobValue( xmlName, value, false, encrypted != null ); //$NON-NLS-1$
               jobValueList.add( j );
            }//End for

         } //End if
         else if( tagName.equals( "connection" ) )
         {
            // A connection element can only flag values that were already collected, so it has to
            // come after the job element in the document.
            int sz = attributes.getLength();

            for( int i = 0; i < sz; i++ )
            {
               String xmlName = attributes.getValue( "xmlName" ); //$NON-NLS-1$
               int len = jobValueList.size();
               // Every collected value with that xmlName is flagged, not only the first one.
               for( int k = 0; k < len; k++ )
               {
                  JobValue j = (JobValue)jobValueList.get( k );
                  if( j.getXmlName().equals( xmlName ) )
                  {
                     // The JobValue is rebuilt with the same name, value and encrypted flag and
                     // with the connection flag set to true.
                     j = new JobValue( j.getXmlName(), j.getValue(), true, j.isEncrypted() );
                     jobValueList.set( k, j );
                  } //End if                  
               } //End for

            }//end for
         }//end else if  

      }//End method

   }//end inner class

   /**
    * The recursive method for traversing the DOM tree representing the
    * components tree and adding all named components to the map.
    * 
    * @param node org.w3c.dom.Node
    * @param nameMap Map
    */
   private static void traverseDomDoc( Node node, Map nameMap )
   {
      // The node passed in is registered here, and each element child is registered once more by
      // the loop below before the recursive call handles it, so every element is put with the same
      // keys and value twice.
      if( node instanceof Element )
      {
         Element ele = (Element)node;
         // An element qualifies when any one of the four name attributes is non-empty.
         if( !ele.getAttribute( "name" ).equals( "" ) || !ele.getAttribute( "buttonName" ).equals( "" ) || !ele.getAttribute( "editButtonName" ).equals( "" ) || !ele.getAttribute( "newButtonName" ).equals( "" ) ) //$NON-NLS-5$ //$NON-NLS-4$ //$NON-NLS-3$ //$NON-NLS-2$ //$NON-NLS-1$
         {
            // Event, action and validate elements are not registered, but their children still
            // are, because the recursion below runs for every child.
            if( !ele.getTagName().equals( "event" ) && !ele.getTagName().equals( "action" ) && !ele.getTagName().equals( "validate" ) ) //NOI18N //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            {
               // All four attributes are used as keys, including absent ones, for which DOM
               // getAttribute returns an empty string; that empty key therefore holds the last
               // qualifying element visited.
               nameMap.put( ele.getAttribute( "name" ), ele ); //$NON-NLS-1$
               nameMap.put( ele.getAttribute( "buttonName" ), ele ); //$NON-NLS-1$
               nameMap.put( ele.getAttribute( "editButtonName" ), ele ); //$NON-NLS-1$
               nameMap.put( ele.getAttribute( "newButtonName" ), ele ); //$NON-NLS-1$
            } //End if
         } //End if
      } //End if

      NodeList list = node.getChildNodes();
      int sz = list.getLength();
      for( int i = 0; i < sz; i++ )
      {
         Node n = list.item( i );
         // Non-element children such as text nodes are not registered but are still passed to the
         // recursion, where they add nothing unless they have element children.
         if( n.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE )
         {
            Element ele = (Element)n;

            if( !ele.getAttribute( "name" ).equals( "" ) || !ele.getAttribute( "buttonName" ).equals( "" ) || !ele.getAttribute( "editButtonName" ).equals( "" ) || !ele.getAttribute( "newButtonName" ).equals( "" ) ) //$NON-NLS-5$ //$NON-NLS-4$ //$NON-NLS-3$ //$NON-NLS-2$ //$NON-NLS-1$
            {
               if( !ele.getTagName().equals( "event" ) && !ele.getTagName().equals( "action" ) && !ele.getTagName().equals( "validate" ) ) //NOI18N //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
               {
                  nameMap.put( ele.getAttribute( "name" ), ele ); //$NON-NLS-1$
                  nameMap.put( ele.getAttribute( "buttonName" ), ele ); //$NON-NLS-1$
                  nameMap.put( ele.getAttribute( "editButtonName" ), ele ); //$NON-NLS-1$
                  nameMap.put( ele.getAttribute( "newButtonName" ), ele ); //$NON-NLS-1$
               } //End if
            } //End if
         } //End if

         traverseDomDoc( n, nameMap ); //recursive

      } //End for

   } //End method

   /**
    * Adds all named components to the specialized map represent a Component level structure
    * 
    * @param con Root component. JComponent root component of an XML structure
    * @return Map of all components by name
    */
   public static Map getDataComponents( JComponent con )
   {
      Map compMap = new HashMap();
      // Gathers every component that has a "name" client property, keyed by that name; components
      // sharing a name replace each other, and the last one visited wins.
      helperForGetComponentNameMap( con, compMap, "name" ); //$NON-NLS-1$

      Iterator iter = compMap.values().iterator();
      while( iter.hasNext() )
      {
         JComponent c = (JComponent)iter.next();
         // Keeps only components bound to data, that is those with an xmlName, plus the component
         // named main, which setMapDataForComponentsChildren uses to mirror the map data.
         if( c.getClientProperty( "xmlName" ) == null && !"main".equals( c.getClientProperty( "name" ) ) ) //$NON-NLS-1$ //$NON-NLS-2$
         {
            // Removing through the values-view iterator deletes the entry from the map itself
            // without a concurrent modification error.
            iter.remove();
         } //End if

      } //End while

      return compMap;

   } //End method

   /**
    * Collects all components carrying the given client property, keyed by its value.
    * 
    * @param con JComponent
    * @param attributeName
    * @return Map
    */
   public static Map getComponentsByAttribute( JComponent con, String attributeName )
   {
      // Keys are the property values exactly as stored and are not converted to strings, so a
      // lookup needs an equal object.
      Map compMap = new HashMap();
      helperForGetComponentNameMap( con, compMap, attributeName );
      return compMap;
   } //End method 

   /**
    * Recursive walk shared by both lookups; a later component with an equal property value
    * replaces the earlier one in the map.
    */
   private static void helperForGetComponentNameMap( JComponent con, Map compMap, String attrName )
   {
      int sz = con.getComponentCount();

      // The starting component is registered too, so a root that carries the property appears in
      // the result; on recursive calls each container is put again with the same entry.
      if( con.getClientProperty( attrName ) != null )
      {
         compMap.put( con.getClientProperty( attrName ), con );
      } //End if

      for( int i = 0; i < sz; i++ )
      {
         // Children that are plain AWT components are skipped, together with everything inside
         // them.
         if( con.getComponent( i ) instanceof JComponent )
         {
            JComponent comp = (JComponent)con.getComponent( i );

            if( comp.getClientProperty( attrName ) != null )
            {
               compMap.put( comp.getClientProperty( attrName ), comp );
            } //End if

            // The walk descends only into these container types, so data fields inside any other
            // container, for example within a table, are not found.
            if( comp instanceof JPanel || comp instanceof JTabbedPane || comp instanceof JScrollPane || comp instanceof JViewport || comp instanceof JSplitPane )
            {
               helperForGetComponentNameMap( comp, compMap, attrName );
            } //End if

         } //End if

      } //End for

   } //End method

   /**
    * Converts the SAX attributes to a map through XmlUtil and applies the map version.
    */
   public static void setCommonJComponentAttributes( Attributes attr, JComponent comp )
   {
      setCommonJComponentAttributes( XmlUtil.createMapFromAttributes( attr ), comp );
   }

   /**
    * Resolves values written as Msgs.get('key'): the key is the text between the prefix and the
    * last single quote, so "Msgs.get('title')" looks up "title". Translation happens only when the
    * thread context holds MESSAGE_PROPERTIES; otherwise null or any other text comes back
    * unchanged, and an unknown key also returns the original text.
    */
   public static String getLocaleText( String val )
   {
      Map map;
      if( (map = (Map)ThreadContext.getValue( "MESSAGE_PROPERTIES" )) != null && val != null && val.startsWith( "Msgs.get('" ) )
      {
         // With no closing quote after the prefix, lastIndexOf finds the quote inside the prefix
         // itself, the end index falls below the start, and substring throws
         // StringIndexOutOfBoundsException.
         String string = val.substring( "Msgs.get('".length(), val.lastIndexOf( "'" ) );
         string = Msgs.get( string );
         return string == null ? val : string;
      }
      else
      {
         return val;
      }
   }

   private static String createToolTip( Map attrs, String tipName )
   {
      // Gives null when the map has no entry for the tip name, and a null tip switches the tooltip
      // off in Swing.
      return getLocaleText( (String)attrs.get( tipName ) );
   }

   /**
    * Applies an XML attribute map to a component. The map is stored under "attributes", where
    * hasAttribute, getAttribute, setDefaultValues and storeTableDataInComponent read it later, so
    * this has to run before them.
    */
   public static void setCommonJComponentAttributes( Map attr, JComponent comp )
   {
      comp.putClientProperty( "attributes", attr ); 
      // Tooltip text may be a Msgs.get('key') reference and is resolved through getLocaleText.
      comp.setToolTipText( createToolTip( attr, "toolTip" ) ); 

      if( attr.get( "disable" ) != null ) //$NON-NLS-1$
      {
         // disable counts only when it is exactly "true", because hasAttribute is case-sensitive;
         // text components stay enabled but become read-only, and everything else is disabled.
         boolean disable = hasAttribute( attr, "disable" ); //$NON-NLS-1$
         if( comp instanceof JTextComponent )
            ((JTextComponent)comp).setEditable( !disable );

         else
            comp.setEnabled( !disable );
      }// End if

      if( attr.get( "hide" ) != null ) //$NON-NLS-1$
      {
         // Unlike disable, hide is compared ignoring case, so "TRUE" hides the component.
         comp.setVisible( !"true".equalsIgnoreCase( (String)attr.get( "hide" ) ) ); //$NON-NLS-1$ //$NON-NLS-2$
      }// End if

      if( attr.get( "width" ) != null ) //$NON-NLS-1$
      {
         // A non-numeric width throws NumberFormatException to the caller, since nothing here
         // catches it.
         int width = Integer.parseInt( (String)attr.get( "width" ) ); //$NON-NLS-1$
         GuiUtil.setPreferredWidth( comp, width );
      }
      else if( comp instanceof JComboBox )
      {
         //set the preferred default size on comboBoxes since some combos can contain long values which will destroy the gui.
         GuiUtil.setPreferredWidth( comp, 200 );
      }// End if

      if( attr.get( "height" ) != null ) //$NON-NLS-1$
      {
         // Only the height of the current preferred size is replaced, so a width set just above is
         // kept.
         Dimension size = comp.getPreferredSize();
         size.height = Integer.parseInt( (String)attr.get( "height" ) ); //$NON-NLS-1$
         comp.setPreferredSize( size );
      }// End if

      if( attr.get( "background" ) != null ) //$NON-NLS-1$
      {
         String val = (String)attr.get( "background" ); //$NON-NLS-1$
         // Only these seven names are recognized; any other value leaves the background unchanged.
         if( "green".equals( val ) )comp.setBackground( Color.green );
         else if( "blue".equals( val ) )comp.setBackground( Color.blue );
         else if( "gray".equals( val ) )comp.setBackground( Color.gray );
         else if( "lightGray".equals( val ) )comp.setBackground( Color.lightGray );
         else if( "red".equals( val ) )comp.setBackground( Color.red );
         else if( "black".equals( val ) )comp.setBackground( Color.black );
         else if( "white".equals( val ) )comp.setBackground( Color.white );
      }// End if

      // Stored as a Boolean client property; getDataMapFromComponent skips a component whose flag
      // is TRUE, and isParentDisabled stops at an ancestor carrying it.
      if( attr.get( "xmlDisable" ) != null ) //$NON-NLS-1$
      {
         if( "true".equalsIgnoreCase( (String)attr.get( "xmlDisable" ) ) ) //$NON-NLS-2$ //$NON-NLS-1$
         {
            comp.putClientProperty( "xmlDisable", Boolean.TRUE ); //$NON-NLS-1$
         }
         else
         {
            comp.putClientProperty( "xmlDisable", Boolean.FALSE ); //$NON-NLS-1$
         }
      }// End if

      // The comparison is by identity against Boolean.TRUE, so a Boolean made with new
      // Boolean(true) does not turn this mode on.
      if( ThreadContext.getValue( "REQUEST_MANAGER" ) == Boolean.TRUE ) // in request management mode? //$NON-NLS-1$
      {
         // In this mode jobDefinitionOnly fields are hidden, and readOnly fields are locked the
         // same way disable locks them.
         if( hasAttribute( attr, "jobDefinitionOnly" ) ) //$NON-NLS-1$
         {
            comp.setVisible( false );
            DBG.msg( "jobDefinitionOnly " + comp.getName() + " REQUEST_MANAGER " + ThreadContext.getValue( "REQUEST_MANAGER" ) ); //$NON-NLS-3$ //$NON-NLS-2$ //$NON-NLS-1$
         }// End if

         if( hasAttribute( attr, "readOnly" ) ) //$NON-NLS-1$
         {
            if( comp instanceof JTextComponent )
               ((JTextComponent)comp).setEditable( false );
            else comp.setEnabled( false );
         }// End if
      }
   }

   /**
    * Runs the three-argument form with isDefault false, so components marked neverReInit are left
    * untouched.
    */
   public static void setStringValueForComponent( JComponent destinationComp, String value )
   {
      setStringValueForComponent( destinationComp, value, false );
   }

   /**
    * Pushes a string into a component by its type. Text is set directly, lists and combos select
    * the matching item, and an XmlCheckBox is tested before JCheckBox so that it gets its
    * translated state; a plain check box is selected only for exactly "true". A DTable accepts
    * only null, which empties it, and any other value for a table, or any unlisted type, is only
    * logged.
    */
   public static void setStringValueForComponent( JComponent destinationComp, String value, boolean isDefault )
   {
      // A default value bypasses neverReInit, so setDefaultValues can fill such fields even though
      // later loads skip them.
      if( isDefault || !hasAttribute( destinationComp, "neverReInit" ) ) //$NON-NLS-1$
      {
         if( destinationComp instanceof JTextComponent )
            ((JTextComponent)destinationComp).setText( value );

         else
            if( destinationComp instanceof JList )
               ((JList)destinationComp).setSelectedValue( value, true );

            else
               if( destinationComp instanceof JComboBox )
                  ((JComboBox)destinationComp).setSelectedItem( value );

               else
                  if( destinationComp instanceof XmlCheckBox )
                  {
                     ((XmlCheckBox)destinationComp).setTranslatedState( value );
                  }
                  else
                     if( destinationComp instanceof JCheckBox )
                        ((JCheckBox)destinationComp).setSelected( "true".equals( value ) ); //$NON-NLS-1$
                     else
                        if( destinationComp instanceof DTable && value == null )
                           ((DTable)destinationComp).getDModel().setData( new Vector() );
                        else
                           DBG.msg( Util.class, "setStringValueForComponent unhandled type " + destinationComp ); //$NON-NLS-1$
      }
   }

   /**
    * True only when the component's "attributes" map holds exactly the string "true" for the key;
    * a component without a map gives false.
    */
   public static boolean hasAttribute( JComponent c, String attribute )
   {
      boolean hasIt = false;

      final Map attrs = (Map)c.getClientProperty( "attributes" ); //$NON-NLS-1$

      if( attrs != null )
      {
         hasIt = Util.hasAttribute( attrs, attribute );
      }// End if

      return hasIt;
   }

   /**
    * Returns the raw attribute string, or null when the component has no attribute map or the key
    * is absent.
    */
   public static String getAttribute( JComponent c, String attribute )
   {
      String value = null;

      final Map attrs = (Map)c.getClientProperty( "attributes" ); //$NON-NLS-1$

      if( attrs != null )
      {
         value = (String)attrs.get( attribute );
      }// End if

      return value;
   }

   public static boolean hasAttribute( Map attrs, String attribute )
   {
      boolean hasIt = false;

      if( attrs != null )
      {
         // The equality with "true" is case-sensitive, and a non-String value such as Boolean.TRUE
         // does not count.
         hasIt = "true".equals( attrs.get( attribute ) ); //$NON-NLS-1$
      }// End if

      return hasIt;
   }

   /**
    * Loads a value into a component when a form is filled from a map. Unlike
    * setStringValueForComponent, it checks neverReInit only for text fields and tables, and it
    * always records the value under the client property "VALUE", even when the component type is
    * not handled.
    */
   public static void initializeValueForComponent( JComponent component, Object value )
   {
      // A text field marked neverReInit drops into the else chain below, matches none of its
      // branches, and only has VALUE updated.
      if( component instanceof JTextComponent && !hasAttribute( component, "neverReInit" ) ) //$NON-NLS-1$
      {
         AbstractDocument doc = (AbstractDocument)((JTextComponent)component).getDocument();
         EventListener[] listeners = null;

         // noLoadListeners is a one-shot flag compared as the string "true": it is cleared here,
         // and for this load only the document listeners are detached, so setText fires no
         // document events.
         if( "true".equals( component.getClientProperty( "noLoadListeners" ) ) ) //$NON-NLS-1$ //$NON-NLS-2$
         {
            component.putClientProperty( "noLoadListeners", null ); //$NON-NLS-1$
            listeners = doc.getListeners( DocumentListener.class );

            for( int i = 0, n = listeners.length; i < n; i++ )
            {
               doc.removeDocumentListener( (DocumentListener)listeners[i] );
            }// End for
         }// End if

         ((JTextComponent)component).setText( (String)value );

         // The listeners are reattached to the same document in their original array order.
         if( listeners != null )
         {
            for( int i = 0, n = listeners.length; i < n; i++ )
            {
               doc.addDocumentListener( (DocumentListener)listeners[i] );
            }// End for
         }// End if
      }
      else
         if( component instanceof XmlCheckBox )
         {
            ((XmlCheckBox)component).setTranslatedState( (String)value );
         }
         else
            if( component instanceof JCheckBox )
            {
               ((JCheckBox)component).setSelected( "true".equals( value ) ); //$NON-NLS-1$
            }
            else
               if( component instanceof JComboBox )
               {
                  ((JComboBox)component).setSelectedItem( value );
               }
               else
                  if( component instanceof JList )
                  {
                     ((JList)component).setSelectedValue( value, true );
                  }
                  else
                     if( component instanceof DTable && !hasAttribute( component, "neverReInit" ) ) //$NON-NLS-1$
                     {
                        // A null value empties the table.
                        if( value == null )
                           ((DTable)component).getDModel().setData( new Vector( 0 ) );

                        else
                        {
                           // Values that are neither null nor a String leave the table as it is.
                           if( value instanceof String )
                           {
                              DTableModel model = ((DTable)component).getDModel();
                              // The string is Base64 of text in which tabs separate rows and
                              // newlines separate cells, the format getXmlJobData writes; decoded
                              // text "a\nb\tc" gives two rows, [a, b] and [c].
                              String data = new String( Base64.decode64( (String)value ) );
                              String[] rows = data.split( "\t" ); //$NON-NLS-1$
                              // String.split on an empty string returns one empty element, so this
                              // guard makes empty data mean no rows rather than one row with an
                              // empty cell.
                              if( data.length() == 0 )rows = new String[0];
                              Vector dRows = new Vector();

                              for( int i = 0; i < rows.length; i++ )
                              {
                                 // split drops trailing empty strings, so a row whose last cells
                                 // were empty comes back shorter: "a\n\n" becomes [a].
                                 String[] row = rows[i].split( "\n" ); //$NON-NLS-1$
                                 List l = new Vector();
                                 for( int k = 0; k < row.length; k++ )
                                 {
                                    l.add( row[k] );
                                 } //End for
                                 dRows.add( l );
                              } //End for
                              model.setData( dRows );
                           }// End if
                        }
                     } //End if

      // Set after loading, so the last value handed to the component can be read back from its
      // client properties.
      component.putClientProperty( "VALUE", value ); //$NON-NLS-1$
   } //End method

   /**
    * Runs the two-argument form without a column name, so a table yields its whole selected row.
    */
   public static String getStringValueFromComponent( JComponent sourceComp )
   {
      return getStringValueFromComponent( sourceComp, null );
   }

   /**
    * Reads a component's current value as a string. Text fields and labels are trimmed but
    * password fields are not; a radio button gives its xmlNameValue when set and otherwise "true"
    * or "false", as a plain check box does. Unlisted types return null directly, and all other
    * results pass through StringUtil.stringFor.
    */
   public static String getStringValueFromComponent( JComponent sourceComp, String colunName )
   {
      Object value = null;

      if( sourceComp instanceof JPasswordField ) //Be aware!  This is above JTextComponent
         //Because JPasswordField subclasses that!!!!
      {
         value = new String( ((JPasswordField)sourceComp).getPassword() );
      }
      else
         if( sourceComp instanceof JTextComponent )
         {
            // Trimming keeps leading and trailing blanks typed by the user out of the data map.
            value = ((JTextComponent)sourceComp).getText().trim(); //Trim String values from GUI.
         }
         else
            if( sourceComp instanceof JLabel )
            {
               String s = ((JLabel)sourceComp).getText();

               if( s != null )
                  s = s.trim(); //Trim String values from GUI.

               value = s;
            }
            else
               if( sourceComp instanceof JList )
               {
                  value = ((JList)sourceComp).getSelectedValue();
               }
               else
                  if( sourceComp instanceof GUIComboBox )
                  {
                     // Tested before JComboBox, so the translated value of the selection is used
                     // instead of the displayed item.
                     value = ((GUIComboBox)sourceComp).getTranslatedSelectedItem();
                  }
                  else
                     if( sourceComp instanceof JComboBox )
                     {
                        value = ((JComboBox)sourceComp).getSelectedItem();
                     }
                     else
                        if( sourceComp instanceof JRadioButton )
                        {
                           if( sourceComp.getClientProperty( "xmlNameValue" ) != null ) //$NON-NLS-1$
                              value = sourceComp.getClientProperty( "xmlNameValue" )
                                    .toString();
                           else
                              value = "" + ((JRadioButton)sourceComp).isSelected(); //$NON-NLS-1$
                        }
                        else
                           if( sourceComp instanceof XmlCheckBox )
                           {
                              // Tested before JCheckBox, so a translated check box returns its
                              // translated state rather than "true" or "false".
                              value = ((XmlCheckBox)sourceComp).getTranslatedState();
                           }
                           else
                              if( sourceComp instanceof JCheckBox )
                              {
                                 value = "" + ((JCheckBox)sourceComp).isSelected(); //$NON-NLS-1$
                              }
                              else
                                 if( sourceComp instanceof DTable )
                                 {
                                    // Uses the row at the table's current selection.
                                    List row = ((DTable)sourceComp)
                                          .getRow( ((DTable)sourceComp)
                                                .getSelectedRow() );

                                    if( colunName == null || colunName.length() == 0 )
                                    {
                                       // With no column given, the cells are joined and each is
                                       // followed by one space: cells "a" and "b" give "a b " with
                                       // a trailing blank.
                                       StringBuffer sb = new StringBuffer();
                                       int n = row.size();
                                       for( int i = 0; i < n; i++ )
                                       {
                                          sb.append( row.get( i ) );
                                          sb.append( ' ' );
                                       }// End for
                                       value = sb.toString();

                                    }
                                    else
                                    {
                                       // With a column name, only that cell of the selected row is
                                       // read through the model.
                                       DTableModel model = ((DTable)sourceComp)
                                             .getDModel();
                                       value = model.getStringAt(
                                                                  ((JTable)sourceComp)
                                                                        .getSelectedRow(),
                                                                  colunName );

                                    } //End else
                                 }
                                 else
                                 {
                                    return null;
                                 } //End else

      return StringUtil.stringFor( value );

   } //End method

   /**
    * stores the values of a column of a backend table as the model of a list or combo box
    * 
    * @param destComp JComponent
    * @param field String
    * @param data TableData
    */
   public static void storeTableDataInComponent( JComponent destComp, String field, TableData data )
   {
      List list = new ArrayList();
      // Only a list or a combo box gets a model; both model classes have addElement and both
      // targets have setModel, so the reflective calls below work for either type.
      AbstractListModel lModel = null;

      if( destComp instanceof JList )
      {
         lModel = new DefaultListModel();
      }
      else
         if( destComp instanceof JComboBox )
         {
            lModel = new DefaultComboBoxModel();
         }// End if

      // Adds one element per row of the backend table, taken from the given field, in row order.
      for( int i = 0, sz = data.size(); i < sz; i++ )
      {
         Object value = data.getValueAt( i, field );
         invokeMethod( lModel, "addElement", value ); //$NON-NLS-1$
         list.add( value );
      }// End for

      invokeMethod( destComp, "setModel", lModel ); //$NON-NLS-1$
      // The raw values are also kept as a plain list under "list".
      destComp.putClientProperty( "list", list ); //$NON-NLS-1$

      // Selection defaults are applied only when the component was set up with an attribute map.
      Map destAttr = (Map)destComp.getClientProperty( "attributes" );

      if( destAttr != null )
      {
         if( destComp instanceof JComboBox )
         {
            JComboBox cbox = (JComboBox)destComp;
            cbox.getPropertyChangeListeners();

            DefaultComboBoxModel m = (DefaultComboBoxModel)cbox.getModel();

            // A required combo starts with nothing selected, and an optional one gets
            // ListItem.NO_ITEM at index 0, selected. For an empty table the model has no element
            // 0, getElementAt returns null, and NO_ITEM is inserted.
            if( "true".equalsIgnoreCase( (String)destAttr.get( "required" ) ) ) //$NON-NLS-1$ //$NON-NLS-2$
            {
               cbox.setSelectedIndex( -1 );
            }
            else
            {
               if( m.getElementAt( 0 ) != ListItem.NO_ITEM )
                  m.insertElementAt( ListItem.NO_ITEM, 0 );
               cbox.setSelectedIndex( 0 );
            } //End else
         }// End if
      }
   } //End method

   /**
    * Wraps one argument in a one-element array; failures are logged through ErrorMsg and give null
    * instead of an exception.
    */
   public static Object invokeMethod( Object comp, String methodname, Object arg )
   {
      try
      {
         final Object[] args = new Object[1];
         args[0] = arg;
         return invokeMethod( comp, methodname, args );
      }//End try
      catch( Exception e )
      {
         ErrorMsg.msg( Errno.INTERNAL, e );
      } //End catch
      return null;

   }//End method

   /**
    * Calls a public method by name through the supportsMethod cache. Any exception, whether the
    * method is unsupported, no overload matches, or the method itself throws, is logged and
    * becomes a null return, so callers cannot tell a failure from a method that returned null.
    */
   public static Object invokeMethod( Object comp, String methodname, Object[] args )
   {

      try
      {
         // A null argument array is treated as a call with no arguments.
         if( args == null )
         {
            args = new Object[0];
         }
         // This call also fills the cache for the class, which the lookup on the next line depends
         // on.
         if( !Util.supportsMethod( comp, methodname ) )
         {
            throw new RuntimeException( "class " + comp.getClass().getName() + " does not support method " + methodname ); //$NON-NLS-2$ //$NON-NLS-1$
         }

         List methodList = (List)supportsMethodMap.get( comp.getClass().getName() );
         int sz = methodList.size();

         Method method = null;
         for( int i = 0; i < sz; i++ )
         {
            Object ar[] = (Object[])methodList.get( i );
            if( ar[0].equals( methodname ) )
            {
               Method mth = (Method)ar[1];
               // Overloads are narrowed by argument count first.
               if( mth.getParameterTypes().length == args.length )
               {
                  // Only the first parameter is compared, against the runtime class of args[0]; a
                  // method without parameters matches at once. A primitive parameter therefore
                  // never matches a boxed argument, and a null first argument ends in the catch
                  // below. Among overloads the first in reflection order wins, and
                  // Class.getMethods returns methods in no fixed order.
                  if( args.length == 0 || mth.getParameterTypes()[0].isAssignableFrom( args[0].getClass() ) )
                  {
                     method = mth;
                     break;
                  }
               }
            } //End if
         } //End for

         // When no overload matched, method is still null, so this call throws and the catch below
         // returns null.
         return method.invoke( comp, args );
      }//End try
      catch( Exception e )
      {
         ErrorMsg.msg( Errno.INTERNAL, e );
      } //End catch
      return null;

   }//End method

   /**
    * Returns the first cached method with the given name and parameter count, or null if none
    * matches. The class must already be cached by supportsMethod or invokeMethod; otherwise the
    * list is null and this throws NullPointerException.
    */
   public static Method getMethodRef( Object component, String methodname, int paramcnt )
   {
      String classname = component.getClass().getName();

      List methodList = (List)supportsMethodMap.get( classname );
      int sz = methodList.size();
      for( int i = 0; i < sz; i++ )
      {
         Object ar[] = (Object[])methodList.get( i );
         if( ar[0].equals( methodname ) )
         {
            Method method = (Method)ar[1];
            if( method.getParameterTypes().length == paramcnt )
               return method;

         } //End if
      } //End for
      return null;

   } //End method

   /**
    * Shortcut for methods with exactly one parameter, such as setters.
    */
   public static Method getMethodRef( Object component, String methodname )
   {
      return getMethodRef( component, methodname, 1 );
   } //End method

   /**
    * Answers from the cache when the class is already known. On the first query for a class it
    * reads all public methods, inherited ones included, and caches them under the class name; a
    * null component gives false.
    */
   public static boolean supportsMethod( Object comp, String methodname )
   {
      if( comp == null )
         return false;

      String classname = comp.getClass().getName();
      if( supportsMethodMap.containsKey( classname ) )
      {
         List methodList = (List)supportsMethodMap.get( classname );
         int sz = methodList.size();
         for( int i = 0; i < sz; i++ )
         {
            Object ar[] = (Object[])methodList.get( i );
            if( ar[0].equals( methodname ) )
               return true;
         } //End for

         // A cached class without the method answers false without inspecting the class again.
         return false;
      } //End if

      // not cached yet: collect the public methods of the class
      Method[] methods = comp.getClass().getMethods();
      List methodList = new ArrayList();

      for( int i = 0; i < methods.length; i++ )
      {
         Object[] ar = new Object[2];
         ar[0] = methods[i].getName();
         ar[1] = methods[i];
         methodList.add( ar );
      } //End for

      supportsMethodMap.put( classname, methodList );
      int sz = methodList.size();
      for( int i = 0; i < sz; i++ )
      {
         Object ar[] = (Object[])methodList.get( i );
         if( ar[0].equals( methodname ) )
         {
            return true;
         } //End if
      } //End for

      return false;

   } //End method

   /**
    * adds all children of the component on all levels (essential for xmlName search etc.)
    * 
    * @param list List
    * @param comp JComponent
    */
   public static void getAllComponents( List list, JComponent comp )
   {
      // Tables and lists are added as leaves, and their inner components are never listed.
      if( comp instanceof DTable || comp instanceof JList )
      {
         list.add( comp );
         return;
      } //End if

      int sz = comp.getComponentCount();
      // The component itself is added first, then each direct child; a JPanel child is therefore
      // added here and again as the first entry of the recursive call, so the list can contain
      // duplicates.
      list.add( comp );
      for( int i = 0; i < sz; i++ )
      {
         // Every child is cast to JComponent, so a plain AWT child ends the walk with a
         // ClassCastException.
         JComponent c = (JComponent)comp.getComponent( i );
         list.add( c );
         if( c instanceof JPanel )
         {
            getAllComponents( list, c ); //recursive
         }
         else if( c instanceof JScrollPane )
         {
            JScrollPane sp = (JScrollPane)c;
            // A scroll pane is followed into the first component of its viewport; an empty
            // viewport fails on the array index.
            getAllComponents( list, (JComponent)sp.getViewport().getComponents()[0] );
         } //End if
      } //End for

   } //End method

   /**
    * Converts text to the boxed type named by type, and null or "string" returns the text
    * unchanged. Unknown type names give null, number parse errors propagate to the caller, and
    * "boolean" is true only for "true" in any letter case, so "yes" becomes false.
    */
   public static Object convertStringToTypeObject( String value, String type )
   {
      if( type == null || type.equals( "string" ) )
      {
         return value;
      }
      else
         if( type.equals( "int" ) )
         {
            return new Integer( Integer.parseInt( value ) );
         }
         else
            if( type.equals( "bigDecimal" ) )
            {
               return new BigDecimal( value );
            }
            else
               if( type.equals( "float" ) )
               {
                  return new Float( value );
               }
               else
                  if( type.equals( "double" ) )
                  {
                     return new Double( value );
                  }
                  else
                     if( type.equals( "long" ) )
                     {
                        return new Long( value );
                     }
                     else
                        if( type.equals( "boolean" ) )
                        {
                           return new Boolean( value.equalsIgnoreCase( "true" ) );
                        }
      return null;
   }

   public static XmlTextFieldDocument createTextFieldDocument( Map attr )
   {
      // The attribute map is passed to the new document as it is.
      return new XmlTextFieldDocument( attr );
   }

   /**
    * Builds a table row from a map keyed by column name. It returns null for an empty map and
    * otherwise a vector with one slot per model column, null where the map has no value. Keys that
    * are null, empty, start with # or contain a dot are skipped: columns [id, name] with map
    * {name: "x", #rownumber: 3} give [null, "x"].
    */
   public static Vector createDTableVectorFromMap( DTableModel model, Map valueMap )
   {
      if( valueMap.isEmpty() )
         return null;

      Iterator it = valueMap.keySet().iterator();
      Vector rowList = new Vector();
      int colsize = model.getColumnCount();

      for( int l = 0; l < colsize; l++ )
      {
         rowList.add( null );
      } //End for

      while( it.hasNext() )
      {
         String key = (String)it.next();

         if( key == null || key.length() <= 0 || key.charAt( 0 ) == '#' || key.indexOf( "." ) != -1 ) //NOI18N //$NON-NLS-1$
            continue;
         if( key.equals( "VARIANT_EDIT" ) ) //$NON-NLS-1$
         {
            Object value = valueMap.get( key );
            value.getClass().getName();
         } //end if

         // A result of -1 means no such column, and the key is skipped.
         int col = model.getColumnIndex( key );

         if( col != -1 )
         { //column must exist!
            rowList.set( col, valueMap.get( key ) );
         } //End if
      } //End while

      return rowList;
   } //End method

   /**
    * Inverse of createDTableVectorFromMap, mapping each column name to the cell at the same index.
    * Columns with no name or a name starting with # are left out, and only as many columns as the
    * row has cells are read.
    */
   public static Map createMapFromDTableRow( List row, DTableModel model )
   {
      Map map = new HashMap();

      int n = row.size();

      for( int i = 0; i < n; i++ )
      {
         String key = model.getColumnName( i );
         if( key == null || key.length() <= 0 || key.charAt( 0 ) == '#' )
            continue;
         map.put( key, row.get( i ) );

      } //End for

      return map;

   } //End method

   public static void setDefaultValues( JComponent parent )
   {
      // For each data component, its defaultValue is resolved through getLocaleText and loaded
      // with the isDefault flag, so neverReInit fields are filled too; a missing defaultValue is
      // passed as StringUtil.stringFor(null).
      Map componentsMap = getDataComponents( parent );
      Iterator it = componentsMap.values().iterator();

      while( it.hasNext() )
      {
         Object val = it.next();

         if( val instanceof JComponent )
         {
            JComponent c = (JComponent)val;
            Map attr = (Map)c.getClientProperty( "attributes" );

            String defaultValue = Util.getLocaleText( (String)attr.get( "defaultValue" ) );

            Util.setStringValueForComponent( c, StringUtil.stringFor( defaultValue ), true );
         }// End if
      }// End while

   } //End method

   public static void clearComponents( JComponent parent )
   {
      Map componentsMap = getDataComponents( parent );

      Iterator it = componentsMap.values().iterator();

      while( it.hasNext() )
      {
         Object obj = it.next();
         if( obj instanceof JComponent )
         {
            JComponent c = (JComponent)obj;
            // Loading null through initializeValueForComponent empties text fields and tables and
            // records null as VALUE.
            Util.initializeValueForComponent( c, null );

            //Handles children of nested data panels.
            if( c != parent && c.getComponents().length > 0 )
            {
               // Named containers nested in the form are cleared once more from their own level;
               // the c != parent guard stops a root that getDataComponents returns for itself from
               // recursing forever.
               Util.clearComponents( c ); //Recursive;
            }
         }// End if
      }// End while

   }

   public static Vector createRow( JComponent panel, List columns )
   {
      // Reads the panel through getDataMap and orders the values by the column list.
      return Util.createRow( Util.getDataMap( panel ), columns );
   }

   public static Vector createRow( Map map, List columns )
   {
      // The row starts as a copy of the column list, so a column with no map entry keeps its own
      // name as the cell value: columns [a, b] with map {a: 1} give [1, "b"].
      Vector row = new Vector( columns );
      /*
       * Iterate map and insert values for named columns into row
       */
      Iterator it = map.keySet().iterator();
      while( it.hasNext() )
      {
         Object key = it.next();
         /*
          * When you add data to a NewEditPanel which have DependencyPanels
          * to enhance x_access_name, the map holds keys that are no columns: those are skipped.
          */
         if( columns.contains( key ) )
            row.set( columns.indexOf( key ), map.get( key ) );
      }
      return row;
   }

   public static Map getDataMap( JComponent parent )
   {
      // Reads without update semantics, so a table source yields an empty map and no row number.
      return getDataMapFromComponent( parent, false );
   }

   /**
    * Fills a form from a map keyed by xmlName. The first pass clears every data component and the
    * second loads each map value into every component with that xmlName, so a key absent from the
    * map leaves its field empty. The map is then kept as "mapdata" for the next
    * getDataMapFromComponent.
    */
   public static void setMapDataForComponentsChildren( JComponent component, Map valueMap )
   {
      Map componentsMap = getDataComponents( component );
      JComponent main = null;
      Iterator it = componentsMap.values().iterator();

      while( it.hasNext() )
      {
         Object val = it.next();
         if( val instanceof JComponent )
         {
            JComponent c = (JComponent)val;
            if( "main".equals( c.getClientProperty( "name" ) ) )main = c;
            // noLoadClear is a one-shot flag: a component carrying the string "true" keeps its
            // value for this load and the flag is removed, so the next load clears it again.
            if( !"true".equals( c.getClientProperty( "noLoadClear" ) ) ) //$NON-NLS-1$ //$NON-NLS-2$
               Util.setStringValueForComponent( c, null ); //clear it...
            else
               c.putClientProperty( "noLoadClear", null ); //reset it... //$NON-NLS-1$
         } //End if
      }// End while

      // Clearing went through setStringValueForComponent, which skips neverReInit fields, while
      // the loading below goes through initializeValueForComponent.
      it = valueMap.keySet().iterator();

      while( it.hasNext() )
      {
         String key = (String)it.next();

         // Each key scans all components, so several components sharing one xmlName, such as a
         // group of radio buttons, each receive the value.
         Iterator iter = componentsMap.values().iterator();

         while( iter.hasNext() )
         {
            JComponent editcomponent = (JComponent)iter.next();
            String xmlName = (String)editcomponent.getClientProperty( "xmlName" ); //$NON-NLS-1$

            if( key.equals( xmlName ) )
            {
               Util.initializeValueForComponent( editcomponent, valueMap.get( key ) );

               // For radio buttons, the one whose xmlNameValue equals the map value is selected
               // and clicked, which also fires its action listeners; the others are not touched,
               // and a non-String map value fails the cast.
               if( editcomponent instanceof JRadioButton )
               {
                  String xmlnamevalue = (String)editcomponent.getClientProperty( "xmlNameValue" ); //$NON-NLS-1$
                  String mapVal = (String)valueMap.get( key );
                  if( xmlnamevalue != null )
                  {
                     if( mapVal != null )
                     {
                        if( mapVal.equals( xmlnamevalue ) )
                        {
                           // the value of this button equals the map value: select it
                           ((JRadioButton)editcomponent).setSelected( true );
                           ((JRadioButton)editcomponent).doClick();
                        } //End if

                     } //End if
                  } //End if
               } //End if

            }// End if
         }// End while
      }// End while
      // getDataMapFromComponent reads #rownumber back from this property, so an edited table row
      // keeps its row number through the form.
      component.putClientProperty( "mapdata", valueMap ); //For DTable NewEdit Panel Map lookups.

      // The main component gets the same map, so a read that starts at main also finds it.
      if( main != null )
         main.putClientProperty( "mapdata", valueMap );
   } //End method

   /**
    * Reads a form or a table into a map keyed by xmlName. For a table, an update with a selected
    * row gives that row's cells plus #rownumber, while a read without update gives an empty map.
    * For a form, each enabled data component adds its string value, or a copy of all its rows for
    * a nested table.
    */
   public static Map getDataMapFromComponent( JComponent sourceComponent, boolean isUpdate )
   {
      // The read mode is recorded on the source component before anything is read.
      sourceComponent.putClientProperty( "isUpdate", new Boolean( isUpdate ) );
      if( sourceComponent instanceof DTable )
      {
         DTable table = (DTable)sourceComponent;
         Map map = null;

         if( table.getSelectedRow() != -1 && isUpdate )
         {
            map = Util.createMapFromDTableRow( table.getRow( table.getSelectedRow() ), table.getDModel() );
         } //End if
         else
         {
            map = new HashMap();
         } //End else

         // With update but no selection, the map holds only #rownumber, with the value -1.
         if( isUpdate )
         {
            map.put( "#rownumber", new Integer( table.getSelectedRow() ) );
         } //End if

         return map;
      }// End if

      Map vMap = (Map)sourceComponent.getClientProperty( "mapdata" );
      Map valueMap = new HashMap();

      // Carries the row number of a table row being edited, stored by
      // setMapDataForComponentsChildren, through to the result.
      if( vMap != null && vMap.containsKey( "#rownumber" ) )
      {
         valueMap.put( "#rownumber", vMap.get( "#rownumber" ) );
      } //End if

      Map compMap = getDataComponents( sourceComponent );

      Iterator it = compMap.keySet().iterator();

      while( it.hasNext() )
      {
         Object obj = it.next();
         String key = null;
         JComponent comp = null;

         // Keys of the component map are the name values; both branches cope with a String or a
         // component key, and either way the key is replaced by the xmlName below.
         if( obj instanceof String )
         {
            key = (String)obj;
            comp = (JComponent)compMap.get( key );
         }
         else
         {
            comp = (JComponent)obj;
            key = (String)comp.getClientProperty( "xmlName" );
         }// End else

         // The main component without an xmlName is skipped here and adds no entry.
         if( comp.getClientProperty( "xmlName" ) == null )
            continue;

         key = (String)comp.getClientProperty( "xmlName" );

         // These markers are written before the disabled checks, so a skipped field still reports
         // that it is a connection or encrypted field; getXmlJobData turns them into connection
         // elements and encrypted flags.
         if( comp.getClientProperty( "isConnectionField" ) != null )
         {
            valueMap.put( key + "ConnectionObj", "true" );
         } //End if

         if( comp.getClientProperty( "isEncrypted" ) != null )
         {
            valueMap.put( key + "E_n_c_r_y_p_t_e_d", "true" );
         } //End if

         // Only the selected radio button of a group reaches the map, and its value is its
         // xmlNameValue, so the group yields the chosen option.
         if( isParentDisabled( comp ) || (comp instanceof JRadioButton && !((JRadioButton)comp).isSelected()) )
         {
            continue;
         }

         // A component flagged xmlDisable TRUE is also left out.
         Boolean disable = (Boolean)comp.getClientProperty( "xmlDisable" ); //$NON-NLS-1$
         if( disable != null && disable.booleanValue() )continue;

         if( comp instanceof DTable )
         {
            DTableModel model = ((DTable)comp).getDModel();
            List data = model.getDataVector();
            model.getColumnNames();
            /*
             * Copy data values into a new list
             */
            List rows = new ArrayList( data.size() );
            // Rows and cells are copied into new lists, so later edits to the table do not change
            // the returned map; the cell objects themselves are shared.
            int nr = data.size();

            for( int i = 0; i < nr; i++ )
            {
               List rowList = new ArrayList();
               List row = (List)data.get( i );

               for( int j = 0, m = row.size(); j < m; j++ )
               {
                  rowList.add( row.get( j ) );
               }// End for

               rows.add( rowList );
            }// End for

            valueMap.put( key, rows );
         }// End if
         else
         {
            // Every other component adds a string, or null for an unhandled type.
            valueMap.put( key, Util.getStringValueFromComponent( comp ) );
         }// End else

      }// End while
      return valueMap;
   }// End method

   /**
    * Runs each row of the table found by xmlName through the dialog that the table's new button
    * opens, loading the row map into the dialog one row at a time. It returns true when no such
    * table exists and true after all rows are loaded, with "invalid" set to FALSE on the table. A
    * missing part of the expected structure ends in a RuntimeException.
    */
   public static boolean validateTable( JComponent topLevelComp, String xmlNameTableName )
   {
      Map map = Util.getComponentsByAttribute( topLevelComp, "xmlName" );
      if( !map.containsKey( xmlNameTableName ) )
         return true;
      JComponent comp = (JComponent)map.get( xmlNameTableName );
      if( !(comp instanceof DTable) )
         throw new RuntimeException( "Component must be a reference to a DTable instance." );

      DTable stepsTable = (DTable)comp;

      // table -> viewport -> scroll pane -> table panel
      TablePanel table = (TablePanel)comp.getParent().getParent().getParent();

      // If the nesting differs, the cast above throws ClassCastException; the dialog is looked for
      // only among the new button's action listeners.
      ActionListener[] listeners = table.getNewB().getActionListeners();
      JComponent showComponent = null;

      if( listeners == null )
         throw new RuntimeException( "New button has no actionlisteners assigned.  In order to execute this validation a showDialog action is required." );

      // Only AbstractXmlListener instances are examined, and when several showDialog actions
      // exist, the last one found decides the component.
      for( int i = 0; i < listeners.length; i++ )
      {
         if( listeners[i] instanceof AbstractXmlListener )
         {
            AbstractXmlListener l = (AbstractXmlListener)listeners[i];
            List actionList = l.getActionList();
            if( actionList != null )
            {
               for( int k = 0, sz = actionList.size(); k < sz; k++ )
               {
                  Map attr = (Map)actionList.get( k );
                  if( "showDialog".equals( attr.get( "function" ) ) )
                  {
                     String showComponentName = (String)attr.get( "showComponentName" );
                     // The dialog component is looked up by name in the listener's own component
                     // map.
                     showComponent = (JComponent)l.getComponentNameMap().get( showComponentName );
                  }
               }
            }

         }
      }

      if( showComponent == null )
         throw new RuntimeException( "Can't find editting component." );

      DTableModel model = stepsTable.getDModel();
      // Each row replaces the previous one, because setMapDataForComponentsChildren clears the
      // dialog before loading, so the dialog ends up holding the last row.
      for( int i = 0; i < model.getRowCount(); i++ )
      {
         Map rowMap = Util.createMapFromDTableRow( model.getRow( i ), model );
         Util.setMapDataForComponentsChildren( showComponent, rowMap );
      }
      stepsTable.putClientProperty( "invalid", Boolean.FALSE );
      return true;
   }

   /**
    * Decides whether an ancestor disables the component. A component that is itself disabled
    * returns false, since only ancestors are judged. Walking up, the first ancestor with
    * xmlDisable TRUE or isEnabled false gives true, and reaching the top without either gives
    * false; an enabled field in an enabled panel inside a panel flagged xmlDisable TRUE returns
    * true.
    */
   public static boolean isParentDisabled( JComponent comp )
   {
      boolean p = false;
      Component c = comp;
      boolean enabled = c.isEnabled();

      if( !enabled )
      {
         return p;
      }
      else
      { // walk up the parents until a disabled one is found
         // The loop condition checks the current node, which is always enabled when it is reached,
         // because a disabled ancestor ends the loop below.
         while( c.isEnabled() )
         {
            if( c.getParent() == null )
            {
               return p;
            }
            c = c.getParent();
            if( c == null )
            {
               return p;
            }
            // The xmlDisable flag is tested on ancestors only; getDataMapFromComponent tests the
            // component's own flag separately.
            if( c instanceof JComponent )
            {
               Object val = ((JComponent)c).getClientProperty( "xmlDisable" );
               if( val != null )
               {
                  if( ((Boolean)val).booleanValue() )
                  {
                     p = true;
                     return p;
                  }
               }
            }
            if( !c.isEnabled() )
            {
               p = true;
               break;
            }
         } //End while
      } //End else     
      return p;
   } //End method

   /**
    * Brings a component into view: each JTabbedPane on the way to the top switches to the tab that
    * contains the path, then the component requests focus, and a text component gets all its text
    * selected. Null is ignored.
    */
   public static void setFocusOnComponent( JComponent comp )
   {
      if( comp == null )
         return;

      Component tcomp = comp;
      Component parent;

      while( tcomp.getParent() != null )
      {
         parent = tcomp.getParent();
         if( parent instanceof JTabbedPane )
         {
            JTabbedPane tabPane = (JTabbedPane)parent;
            // tcomp is the tabbed pane's direct child on this path, so indexOfComponent finds its
            // tab.
            tabPane.setSelectedIndex( tabPane.indexOfComponent( tcomp ) );

         }// End if

         tcomp = parent;
      }// End while

      comp.requestFocus();

      if( comp instanceof JTextComponent )
         ((JTextComponent)comp).selectAll();
   } //End method

   public static String getXmlJobData( JComponent sourceComponent )
   {
      // Writes fields flagged as encrypted in plain text; they are only marked.
      return getXmlJobData( sourceComponent, false );

   } //End method

   /**
    * Serializes a form into a data document with one job element whose attributes are the form
    * values, followed by one connection element per connection field, and returns it without the
    * XML declaration. With encrypted set, values of encrypted fields go through
    * ServerUtil.encrypt. A CITGuiException passes through unchanged, and any other failure is
    * printed and rethrown wrapped in a RuntimeException.
    */
   public static String getXmlJobData( JComponent sourceComponent, boolean encrypted )
   {
      DBG.msg( Util.class, "getXmlJobData" ); //$NON-NLS-1$
      try
      {
         // The form's XmlReader, when one is attached, applies its features before the values are
         // read.
         Object xmlReader = sourceComponent.getClientProperty( "xmlReader" ); //$NON-NLS-1$
         if( xmlReader != null )
            ((XmlReader)xmlReader).apply(); // apply features
         List conList = new ArrayList();
         Document doc = XmlUtil.creteDocument( "<data></data>" ); //$NON-NLS-1$
         Element docElement = doc.getDocumentElement();
         // Values are read without update semantics, so a table source contributes no row number.
         Map compMap = getDataMapFromComponent( sourceComponent, false );

         Element jobElement = doc.createElement( "job" ); //$NON-NLS-1$

         docElement.appendChild( jobElement );

         XmlGuiPanel agentPanel = (XmlGuiPanel)SwingUtilities.getAncestorOfClass( XmlGuiPanel.class, sourceComponent );

         // For a tabbed pane, the first tab that has a runType passes it, and its
         // showGeneralJobPanel when present, up to the pane, so they are written as they are for a
         // single panel.
         if( sourceComponent instanceof JTabbedPane )
         {
            JTabbedPane tb = (JTabbedPane)sourceComponent;
            for( int i = 0; i < tb.getTabCount(); i++ )
            {
               JComponent child = (JComponent)tb.getComponent( i );
               if( child.getClientProperty( "runType" ) != null ) //$NON-NLS-1$
               {
                  sourceComponent.putClientProperty( "runType", child.getClientProperty( "runType" ) ); //$NON-NLS-1$ //$NON-NLS-2$
                  if( child.getClientProperty( "showGeneralJobPanel" ) != null )
                     sourceComponent.putClientProperty( "showGeneralJobPanel", child.getClientProperty( "showGeneralJobPanel" ) ); //$NON-NLS-1$ //$NON-NLS-2$
                  break;
               }
            }

         }
         // runType is written only when non-empty, and showGeneralJobPanel is written along with
         // it.
         if( sourceComponent.getClientProperty( "runType" ) != null && ((String)sourceComponent.getClientProperty( "runType" )).length() != 0 )
         { //$NON-NLS-1$
            jobElement.setAttribute( "runType", (String)sourceComponent.getClientProperty( "runType" ) ); //$NON-NLS-1$ //$NON-NLS-2$
            jobElement.setAttribute( "showGeneralJobPanel", (String)sourceComponent.getClientProperty( "showGeneralJobPanel" ) ); //$NON-NLS-1$ //$NON-NLS-2$
         } //End if
         if( sourceComponent.getClientProperty( "componentName" ) != null ) //$NON-NLS-1$
         {
            jobElement.setAttribute( "componentName", (String)sourceComponent.getClientProperty( "componentName" ) ); //$NON-NLS-1$ //$NON-NLS-2$ 
         }//End if

         // The changed flags of the enclosing XmlGuiPanel become JOBCHANGED and STEPCHANGED
         // attributes only when TRUE, and they are reset to FALSE near the end of a successful
         // run.
         if( agentPanel != null )
         {
            Boolean jBool = (Boolean)agentPanel.getClientProperty( "jobsChanged" ); //$NON-NLS-1$
            if( jBool != null )
            {
               if( jBool.booleanValue() )jobElement.setAttribute( "JOBCHANGED", "true" ); //$NON-NLS-1$ //$NON-NLS-2$
            } //End if

            jBool = (Boolean)agentPanel.getClientProperty( "stepsChanged" ); //$NON-NLS-1$
            if( jBool != null )
            {
               if( jBool.booleanValue() )jobElement.setAttribute( "STEPCHANGED", "true" ); //$NON-NLS-1$ //$NON-NLS-2$
            } //End if
         }

         List cddata = new ArrayList();

         Iterator it = compMap.keySet().iterator();

         while( it.hasNext() )
         {
            String key = (String)it.next();

            // Map keys with these names are skipped, so they cannot overwrite the flags set above.
            if( key != null && (("JOBCHANGED".equals( key )) || ("STEPCHANGED".equals( key )) ) )continue; //$NON-NLS-1$ //$NON-NLS-2$

            Object value = compMap.get( key );

            if( key.endsWith( "ConnectionObj" ) ) //$NON-NLS-1$ //For connection attributes
            {
               // 13 is the length of "ConnectionObj", so the key "hostConnectionObj" gives the
               // field name "host", and the connection element copies that field's value.
               String xmlName = key.substring( 0, key.length() - 13 );
               Element conElement = doc.createElement( "connection" );
               conElement.setAttribute( "xmlName", xmlName );
               conElement.setAttribute( "value", (String)compMap.get( xmlName ) );
               conList.add( conElement );
               continue;
            } //End if

            // Null values are left out, so a component that yielded null gets no attribute; the
            // steps entry is not written here.
            if( "steps".equals( key ) || value == null ) continue; //$NON-NLS-1$

            if( value instanceof String )
            {
               String escValue = (String)value;
               // A marker entry is not written under its own name; the marker attribute is set
               // beside the value instead.
               if( key.endsWith( "E_n_c_r_y_p_t_e_d" ) )
                  continue;
               try
               {
                  // The marker attribute is written whether or not encryption is on, and
                  // JobValueHandler reads it to set the encrypted flag of the value.
                  if( compMap.containsKey( key + "E_n_c_r_y_p_t_e_d" ) ) //$NON-NLS-1$
                     jobElement.setAttribute( key + "E_n_c_r_y_p_t_e_d", "true" ); //$NON-NLS-1$ //$NON-NLS-2$
                  // If encryption throws, the exception is dropped and the plain value is written.
                  if( encrypted && compMap.containsKey( key + "E_n_c_r_y_p_t_e_d" ) ) //$NON-NLS-1$
                     escValue = ServerUtil.encrypt( escValue );
               }
               catch( Exception e )
               {
                  //Swallow this exc.
               }

               // setAttribute takes the raw value, and special characters are escaped when the
               // document is serialized.
               jobElement.setAttribute( key, escValue );
            }
            else
               if( value instanceof List )
               {
                  // A table value is flattened with cells joined by newlines and rows by tabs,
                  // then Base64 encoded, the format initializeValueForComponent decodes: rows [[a,
                  // b], [c]] give "a\nb\tc" before encoding. A cell that itself holds a tab or
                  // newline splits differently when read back.
                  List list = (List)value;
                  StringBuilder bf = new StringBuilder();
                  for( int i = 0; i < list.size(); i++ )
                  {
                     if( i != 0 )bf.append( "\t" );
                     List l = (List)list.get( i );
                     for( int k = 0; k < l.size(); k++ )
                     {
                        if( k != 0 ) bf.append( "\n" );
                        bf.append( l.get( k ) );
                     } //End for
                  } //End for

                  // getBytes uses the platform default charset, the same one new String uses when
                  // decoding on the same platform.
                  String data = Base64.encode( bf.toString().getBytes() );
                  jobElement.setAttribute( key, data );
               } //End else
               else
               {
                  // Any other value type is reported and left out of the document.
                  ErrorMsg.msg( Errno.INTERNAL, new IllegalArgumentException( "value has bad class" ), key + " " //$NON-NLS-1$ //$NON-NLS-2$
                        + value.getClass().getName() );
               }
         }// End while

         // Appended after the job element, the order JobValueHandler needs in order to mark
         // connection values.
         if( conList.size() != 0 )
         {
            for( int i = 0; i < conList.size(); i++ )
            {
               docElement.appendChild( (Element)conList.get( i ) );
            } //End for
         } //End if
         compMap = getComponentsByAttribute( sourceComponent, "xmlName" );
         if( agentPanel != null )
         {
            agentPanel.putClientProperty( "jobsChanged", Boolean.FALSE ); //$NON-NLS-1$
            agentPanel.putClientProperty( "stepsChanged", Boolean.FALSE ); //$NON-NLS-1$
         }
         String docElementString = XmlUtil.xmlToString( doc );

         // Everything up to and including the first "?>" is cut, which removes an XML declaration
         // when one was written.
         if( docElementString.indexOf( "?>" ) != -1 )docElementString = docElementString.substring( docElementString.indexOf( "?>" ) + 2 );

         return docElementString;
      }// End protected try
      catch( CITGuiException e )
      {
         throw e;
      }
      catch( Exception e )
      {
         e.printStackTrace();
         throw new RuntimeException( e );
      }// End protected catch
   }// End protected method

   /**
    * Detaches every property change listener and returns them, so addChangeListeners can reattach
    * them after changes made while they were off.
    */
   public static PropertyChangeListener[] removeChangeListeners( JComponent comp )
   {
      PropertyChangeListener[] listeners = comp
            .getPropertyChangeListeners();
      if( listeners != null )
      {
         for( int i = 0; i < listeners.length; i++ )
         {
            comp.removePropertyChangeListener( listeners[i] );
         }// End for

      }// End if

      return listeners;
   }// End method

   /**
    * A null array or component is ignored; listeners are added in array order.
    */
   public static void addChangeListeners( JComponent comp, PropertyChangeListener[] listeners )
   {
      if( listeners != null && comp != null )
         for( int i = 0; i < listeners.length; i++ )
         {
            comp.addPropertyChangeListener( listeners[i] );
         }// End for

   }// End method

   /**
    * Loads JobValues into a form by xmlName. Only names and values are used, so connection and
    * encrypted flags play no part, and a repeated name keeps its last value.
    */
   public static void setComponentJobValues( JComponent sourceComponent, JobValue[] jobValues )
   {
      Map valueMap = new HashMap();

      for( int i = 0; i < jobValues.length; i++ )
      {
         valueMap.put( jobValues[i].getXmlName(), jobValues[i].getValue() );
      }// End for

      setMapDataForComponentsChildren( sourceComponent, valueMap );

   } //End method

   /**
    * Reads a form back as JobValues by serializing it unencrypted with getXmlJobData and parsing
    * the result with JobValueHandler. Marker entries for encrypted fields are then removed, since
    * the encrypted flag of the base value already carries their information.
    */
   public static JobValue[] getComponentJobValues( JComponent sourceComponent ) throws SAXException, IOException, ParserConfigurationException
   {
      DBG.msg( Util.class, "getComponentJobValues" ); //$NON-NLS-1$
      String xml = Util.getXmlJobData( sourceComponent );
      JobValueHandler handler = new JobValueHandler();
      SAXParserFactory factory = SAXParserFactory.newInstance();
      SAXParser parser = factory.newSAXParser();
      parser.parse( new InputSource( new StringReader( xml ) ), handler );

      // Names to remove are gathered first and removed in a second pass, so the list is not
      // changed while it is being scanned.
      List removeList = new ArrayList();// Because ConcurrentMod
      int sz = handler.jobValueList.size();
      JobValue v = null;

      for( int i = 0; i < sz; i++ )
      {
         v = (JobValue)handler.jobValueList.get( i );
         // A name equal to the suffix alone is not treated as a marker. For "xE_n_c_r_y_p_t_e_d"
         // the base name is "x", and the marker is dropped only when the list contains a match for
         // a probe JobValue named x.
         if( v.getXmlName().endsWith( "E_n_c_r_y_p_t_e_d" )
               && (v.getXmlName()).length() != "E_n_c_r_y_p_t_e_d".length() ) //$NON-NLS-1$
         {
            String tag = v.getXmlName().substring( 0, v.getXmlName().length() - "E_n_c_r_y_p_t_e_d".length() ); //$NON-NLS-1$
            JobValue tmpJobValue = new JobValue( tag, null, false, false );
            if( handler.jobValueList.contains( tmpJobValue ) )
            {
               removeList.add( v.getXmlName() );
            } //End if
         } //End if             
      } //End for

      sz = removeList.size();
      int sz1 = 0;

      for( int i = 0; i < sz; i++ )
      {
         String removeTagStr = (String)removeList.get( i );
         sz1 = handler.jobValueList.size();

         for( int k = 0; k < sz1; k++ )
         {
            v = (JobValue)handler.jobValueList.get( k );
            if( v.getXmlName().equals( removeTagStr ) )
            {
               // Each listed name removes only the first entry with that name.
               handler.jobValueList.remove( k );
               break;

            } //End if

         } //End for

      } //End for

      // The result keeps the parse order of the remaining values.
      JobValue jobValueArray[] = new JobValue[handler.jobValueList.size()];

      for( int i = 0; i < handler.jobValueList.size(); i++ )
      {
         jobValueArray[i] = (JobValue)handler.jobValueList.get( i );
      }

      return jobValueArray;

   } //End method

   /**
    * Converts the xml format of an agent, <job> ... </job> tag pairs to an array of
    * JobValue objects.
    *
    */
   public static JobValue[] convertXmlToJobValues( String xml ) throws SAXException, IOException, ParserConfigurationException
   {
      // Null input gives null, not an empty array.
      if( xml == null ) return null;

      String[] xmls = new String[1];
      xmls[0] = xml;

      // A "<data>" found after the first character marks a second document: the first part runs to
      // the first "</data>" (7 is its length), and the second starts at the last "<data>". Output
      // of convertJobValuesToXml begins with a declaration, so even a single document matches
      // here, and both parts then hold the same data element.
      if( xml.substring( 1 ).indexOf( "<data>" ) != -1 ) //$NON-NLS-1$
      {
         xmls = new String[2];
         xmls[0] = xml.substring( 0, xml.indexOf( "</data>" ) + 7 ); //$NON-NLS-1$
         xmls[1] = xml.substring( xml.lastIndexOf( "<data>" ) ); //$NON-NLS-1$
      }

      JobValueHandler handler = new JobValueHandler();

      SAXParserFactory factory = SAXParserFactory.newInstance();
      // do not resolve external entities of the incoming document
      factory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
      // External entities are disabled before the parser is made, and the second parse below
      // reuses the same factory.
      factory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
      SAXParser parser = factory.newSAXParser();
      parser.parse( new InputSource( new StringReader( xmls[0] ) ), handler );

      JobValue jobValueArray[] = new JobValue[handler.jobValueList.size()];

      for( int i = 0; i < handler.jobValueList.size(); i++ )
      {
         jobValueArray[i] = (JobValue)handler.jobValueList.get( i );
      }//end for

      // With two documents, values are merged by xmlName and the second document wins on
      // duplicates: name a valued 1 in the first and 2 in the second gives 2. The merged array
      // follows HashMap order, not document order.
      if( xmls.length == 2 )
      {
         handler = new JobValueHandler();

         parser = factory.newSAXParser();
         parser.parse( new InputSource( new StringReader( xmls[1] ) ), handler );

         JobValue[] secondJobValueArray = new JobValue[handler.jobValueList.size()];

         for( int i = 0; i < handler.jobValueList.size(); i++ )
         {
            secondJobValueArray[i] = (JobValue)handler.jobValueList.get( i );
         }//end for

         Map map = new HashMap();

         for( int i = 0; i < jobValueArray.length; i++ )
         {
            map.put( jobValueArray[i].getXmlName(), jobValueArray[i] );
         }//end for

         for( int i = 0; i < secondJobValueArray.length; i++ )
         {
            map.put( secondJobValueArray[i].getXmlName(), secondJobValueArray[i] );
         }//end for

         jobValueArray = new JobValue[map.size()];
         Iterator it = map.keySet().iterator();
         int ind = 0;

         while( it.hasNext() )
         {
            String key = (String)it.next();
            jobValueArray[ind] = (JobValue)map.get( key );
            ind++;
         }//end while
      }//end if

      return jobValueArray;

   } //End method

   /**
    * Builds a data document with a cit element for id, name and subComponent, a job element for
    * every other value, and one connection element for each value flagged as a connection, so
    * connection values appear twice. With has2documents the document is printed twice in a row,
    * and the result begins with an iso-8859-15 declaration because printXml omits one.
    */
   public static String convertJobValuesToXml( JobValue[] jobValues, boolean has2documents ) throws ParserConfigurationException, TransformerConfigurationException, TransformerException
   {
      DocumentBuilderFactory dbfac = DocumentBuilderFactory.newInstance();
      DocumentBuilder docBuilder = dbfac.newDocumentBuilder();
      Document doc = docBuilder.newDocument();

      Element dataElement = doc.createElement( "data" ); //$NON-NLS-1$
      doc.appendChild( dataElement );

      Element citElement = doc.createElement( "cit" ); //$NON-NLS-1$
      dataElement.appendChild( citElement );

      // Each cit attribute comes from the first value with that name, and absent names are not
      // set.
      if( getJobValue( "id", jobValues ) != null ) //$NON-NLS-1$
         citElement.setAttribute( "id", getJobValue( "id", jobValues ).getValue() ); //$NON-NLS-1$ //$NON-NLS-2$

      if( getJobValue( "name", jobValues ) != null ) //$NON-NLS-1$
         citElement.setAttribute( "name", getJobValue( "name", jobValues ).getValue() ); //$NON-NLS-1$ //$NON-NLS-2$

      if( getJobValue( "subComponent", jobValues ) != null ) //$NON-NLS-1$
         citElement.setAttribute( "subComponent", getJobValue( "subComponent", jobValues ).getValue() ); //$NON-NLS-1$ //$NON-NLS-2$

      Element jobElement = doc.createElement( "job" ); //$NON-NLS-1$
      dataElement.appendChild( jobElement );

      for( int i = 0; i < jobValues.length; i++ )
      {
         if( (!(jobValues[i].getXmlName()).equals( "id" )) && (!(jobValues[i].getXmlName()).equals( "name" )) && (!(jobValues[i].getXmlName()).equals( "subComponent" )) ) //$NON-NLS-3$ //$NON-NLS-2$ //$NON-NLS-1$
            jobElement.setAttribute( jobValues[i].getXmlName(), jobValues[i].getValue() );
         if( jobValues[i].isConnection() )
         {
            Element conElement = doc.createElement( "connection" ); //$NON-NLS-1$
            conElement.setAttribute( "value", jobValues[i].getValue() ); //$NON-NLS-1$
            conElement.setAttribute( "xmlName", jobValues[i].getXmlName() ); //$NON-NLS-1$
            dataElement.appendChild( conElement );
         } //End if
      } // End for

      StringBuffer bf = new StringBuffer();

      if( has2documents )
      { // the document is written twice
         // has2documents requires a subComponent value; without one, getJobValue returns null and
         // this line throws NullPointerException.
         String subCompString = getJobValue( "subComponent", jobValues ).getValue(); //$NON-NLS-1$
         citElement.setAttribute( "subComponent", subCompString ); //$NON-NLS-1$
         bf.append( printXml( doc ) );
         citElement.setAttribute( "subComponent", subCompString ); //$NON-NLS-1$
      } //End if

      // The second copy, or the only one, is printed from the same document.
      bf.append( printXml( doc ) );

      // Both copies share this single declaration, which matches the two-part split that
      // convertXmlToJobValues performs.
      return "<?xml version=\"1.0\" encoding=\"iso-8859-15\" ?>" + bf.toString(); //$NON-NLS-1$

   } //End method

   /**
    * Serializes a DOM document to a string, indented and without a declaration, with iso-8859-15
    * as the output encoding; a new Transformer is created on every call.
    */
   public static String printXml( Document doc ) throws TransformerConfigurationException, TransformerException
   {
      TransformerFactory transfac = TransformerFactory.newInstance();
      Transformer trans = transfac.newTransformer();
      trans.setOutputProperty( "encoding", "iso-8859-15" ); //$NON-NLS-1$ //$NON-NLS-2$	
      trans.setOutputProperty( "omit-xml-declaration", "yes" ); //$NON-NLS-1$ //$NON-NLS-2$
      trans.setOutputProperty( "indent", "yes" ); //$NON-NLS-1$ //$NON-NLS-2$

      StringWriter sw = new StringWriter();
      StreamResult result = new StreamResult( sw );
      DOMSource source = new DOMSource( doc );
      trans.transform( source, result );

      return sw.toString();

   } //End method

   /**
    * Linear search that returns the first value with the given name, or null.
    */
   private static JobValue getJobValue( String xmlName, JobValue[] jobValues )
   {
      for( int i = 0; i < jobValues.length; i++ )
      {
         if( xmlName.equals( jobValues[i].getXmlName() ) )
         {
            return jobValues[i];
         } //End if
      } //End for

      return null;

   } //End method

}//End class
