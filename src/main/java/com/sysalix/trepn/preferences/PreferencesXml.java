/*
 * Builds and reads the XML preference documents. createCapabilitiesFile writes a temporary XML
 * file that lists the configurable settings, sensors and overlay fields, with their ids and
 * allowed values. createPreferencesFile reads saved per-group XML files from a directory and
 * merges them into one temporary file, using buildPreferenceGroup to copy each group's typed
 * entries. parsePreferences walks an XmlPullParser and turns typed entries into a
 * name-to-validator map. Every tag and attribute name is read from string resources through the
 * Context, so the writers and the parser agree only while those resources stay consistent.
 */
package com.sysalix.trepn.preferences;

import android.content.Context;

import com.sysalix.trepn.R;
import com.sysalix.trepn.control.ErrorCode;
import com.sysalix.trepn.error.ErrorBase;
import com.sysalix.trepn.cpu.AppPreferences;
import com.sysalix.trepn.cpu.preferences.StringPreferenceValidator;
import com.sysalix.trepn.sensors.SensorManager;
import com.sysalix.trepn.userinterface.preferences.overlays.DataPointComparator;
import com.sysalix.trepn.battery.Sensor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * All members are static and keep no fields, so the methods share no state and can be called in
 * any order. Each writer returns a new file in the default temporary directory, and nothing here
 * deletes it afterwards.
 */
public class PreferencesXml {

  /**
   * Creates the temporary file before any DOM work, so that failure is reported first. It then
   * builds a root element holding three groups in a fixed order: general, data points and
   * overlays. Each entry is an element named after its type resource (string, integer or boolean)
   * and carries a numeric id and a name attribute. String and integer entries also carry text
   * describing their allowed values; boolean entries carry none. Every parser, transformer or file
   * failure is reported as FAIL_INVALID_XML_FORMAT, and the cause is discarded.
   */
  public static File createCapabilitiesFile(Context context) throws ErrorBase {
    File capabilitiesFile = null;
    try {
      capabilitiesFile = File.createTempFile("trepn_capabilities_", ".xml");
    } catch (IOException exception) {
      throw new ErrorBase(ErrorCode.UNABLE_TO_CREATE_TEMPORARY_FILE);
    }

    // Uses the same error code as the IOException path, so callers see one failure kind for both
    // ways of not getting a file.
    if (capabilitiesFile == null) {
      throw new ErrorBase(ErrorCode.UNABLE_TO_CREATE_TEMPORARY_FILE);
    }
    try {
      // Create the XML file based on what the device can record
      DocumentBuilderFactory documentFactory = DocumentBuilderFactory.newInstance();
      DocumentBuilder docBuilder = documentFactory.newDocumentBuilder();
      Document doc = docBuilder.newDocument();

      // Let's build the root elements
      Element root = doc.createElement(context.getString(R.string.xml_tag_preferences));
      // groupElement is reused for all three groups, and each group is appended to root before the
      // variable is reassigned.
      Element groupElement = doc.createElement(context.getString(R.string.xml_tag_preferencegroup));
      groupElement.setAttribute(context.getString(R.string.xml_attr_name),
          context.getString(R.string.xml_preferencegroup_name_general));

      // Build the General Preference sections
      Element entryElement = doc.createElement(context.getString(R.string.xml_type_string));
      // Ids are written as decimal strings. In the general group they do not follow the order of
      // appearance (12 comes before 10 and 11), so readers have to match entries by id, not by
      // position.
      entryElement.setAttribute(context.getString(R.string.xml_attr_id), Integer.toString(2));
      entryElement.setAttribute(context.getString(R.string.xml_attr_name),
          context.getString(R.string.preferences_saved_general_storage));
      // The text content is the capability description taken verbatim from resources, for example
      // the accepted storage modes.
      entryElement.setTextContent(context.getString(R.string.xml_capability_storage_mode));
      groupElement.appendChild(entryElement);

      // Baselining interval
      if (AppPreferences.getInstance().getGeneralSettings().isBaseliningSupported()
          && AppPreferences.getInstance().hasEpmSensor()) {
        // Ids 4 and 5 need both baselining support and an EPM sensor, and id 6 needs raw current
        // support plus an EPM sensor. On a device with none of these, the general group holds
        // seven entries, in the order 2, 7, 8, 9, 12, 10, 11.
        entryElement = doc.createElement(context.getString(R.string.xml_type_integer));
        entryElement.setAttribute(context.getString(R.string.xml_attr_id), Integer.toString(4));
        entryElement.setAttribute(context.getString(R.string.xml_attr_name),
            context.getString(R.string.preferences_saved_general_baselining_interval));
        entryElement.setTextContent(context.getString(R.string.xml_capability_baselining_interval));
        groupElement.appendChild(entryElement);
      }

      // Show Deltas
      if (AppPreferences.getInstance().getGeneralSettings().isBaseliningSupported()
          && AppPreferences.getInstance().hasEpmSensor()) {
        // Boolean entries get no text content, because their type alone gives the allowed values.
        entryElement = doc.createElement(context.getString(R.string.xml_type_boolean));
        entryElement.setAttribute(context.getString(R.string.xml_attr_id), Integer.toString(5));
        entryElement.setAttribute(context.getString(R.string.xml_attr_name),
            context.getString(R.string.preferences_saved_general_show_deltas));
        groupElement.appendChild(entryElement);
      }

      // Show raw current
      if (AppPreferences.getInstance().getGeneralSettings().isRawCurrentSupported()
          && AppPreferences.getInstance().hasEpmSensor()) {
        entryElement = doc.createElement(context.getString(R.string.xml_type_boolean));
        entryElement.setAttribute(context.getString(R.string.xml_attr_id), Integer.toString(6));
        entryElement.setAttribute(context.getString(R.string.xml_attr_name),
            context.getString(R.string.preferences_saved_general_show_raw_current));
        groupElement.appendChild(entryElement);
      }

      // Average frequency
      entryElement = doc.createElement(context.getString(R.string.xml_type_boolean));
      entryElement.setAttribute(context.getString(R.string.xml_attr_id), Integer.toString(7));
      entryElement.setAttribute(context.getString(R.string.xml_attr_name),
          context.getString(R.string.preferences_saved_general_average_frequency));
      groupElement.appendChild(entryElement);

      // Show app statistics
      entryElement = doc.createElement(context.getString(R.string.xml_type_boolean));
      entryElement.setAttribute(context.getString(R.string.xml_attr_id), Integer.toString(8));
      entryElement.setAttribute(context.getString(R.string.xml_attr_name),
          context.getString(R.string.preferences_saved_general_show_app_stats));
      groupElement.appendChild(entryElement);

      // Acquire Profiling Wakelock
      entryElement = doc.createElement(context.getString(R.string.xml_type_boolean));
      entryElement.setAttribute(context.getString(R.string.xml_attr_id), Integer.toString(9));
      entryElement.setAttribute(context.getString(R.string.xml_attr_name),
          context.getString(R.string.preferences_saved_general_acquire_profiling_wakelock));
      groupElement.appendChild(entryElement);

      // Temperature Units
      entryElement = doc.createElement(context.getString(R.string.xml_type_string));
      entryElement.setAttribute(context.getString(R.string.xml_attr_id), Integer.toString(12));
      entryElement.setAttribute(context.getString(R.string.xml_attr_name),
          context.getString(R.string.preferences_saved_general_temperature_units));
      entryElement.setTextContent(context.getString(R.string.xml_capability_temperature_units));
      groupElement.appendChild(entryElement);

      // Overlay Transparency
      entryElement = doc.createElement(context.getString(R.string.xml_type_integer));
      entryElement.setAttribute(context.getString(R.string.xml_attr_id), Integer.toString(10));
      entryElement.setAttribute(context.getString(R.string.xml_attr_name),
          context.getString(R.string.preferences_saved_general_overlay_transparency));
      entryElement.setTextContent(context.getString(R.string.xml_capability_overlay_transparency));
      groupElement.appendChild(entryElement);

      // Profiling interval
      entryElement = doc.createElement(context.getString(R.string.xml_type_integer));
      entryElement.setAttribute(context.getString(R.string.xml_attr_id), Integer.toString(11));
      entryElement.setAttribute(context.getString(R.string.xml_attr_name),
          context.getString(R.string.preferences_saved_general_profiling_interval));
      entryElement.setTextContent(context.getString(R.string.xml_capability_profiling_interval));
      groupElement.appendChild(entryElement);

      // Add the group to the root element
      root.appendChild(groupElement);

      // Build the data point sections.
      groupElement = doc.createElement(context.getString(R.string.xml_tag_preferencegroup));
      groupElement.setAttribute(context.getString(R.string.xml_attr_name),
          context.getString(R.string.xml_preferencegroup_name_data_points));
      // The sensor list is sorted in place with DataPointComparator, so the data point order in
      // the file follows that comparator.
      ArrayList<Sensor> sensors = SensorManager.getInstance().getSensors(context);
      Collections.sort(sensors, new DataPointComparator());
      // Each sensor becomes a boolean entry whose id is the sensor's own id and whose name is its
      // display name. An empty list still produces the group, with no children.
      for (Sensor sensor : sensors) {
        entryElement = doc.createElement(context.getString(R.string.xml_type_boolean));
        entryElement.setAttribute(context.getString(R.string.xml_attr_id),
            Integer.toString(sensor.getId()));
        entryElement.setAttribute(context.getString(R.string.xml_attr_name), sensor.getName());
        groupElement.appendChild(entryElement);
      }

      // Add the group to the root element
      root.appendChild(groupElement);

      // Build the Overlay sections
      groupElement = doc.createElement(context.getString(R.string.xml_tag_preferencegroup));
      groupElement.setAttribute(context.getString(R.string.xml_attr_name),
          context.getString(R.string.xml_preferencegroup_name_overlays));
      // The num attribute carries the overlay count from resources. The entries with ids 100 to
      // 111 describe the fields of a single overlay and are not repeated for each overlay.
      groupElement.setAttribute(context.getString(R.string.xml_attr_num),
          context.getString(R.string.xml_capability_overlay_num));

      // Title
      entryElement = doc.createElement(context.getString(R.string.xml_type_string));
      entryElement.setAttribute(context.getString(R.string.xml_attr_id),
          Integer.toString(100));
      entryElement.setAttribute(context.getString(R.string.xml_attr_name),
          context.getString(R.string.preferences_saved_overlay_title));
      entryElement.setTextContent(context.getString(R.string.xml_capability_overlay_title));
      groupElement.appendChild(entryElement);

      // Overlay type
      entryElement = doc.createElement(context.getString(R.string.xml_type_string));
      entryElement.setAttribute(context.getString(R.string.xml_attr_id),
          Integer.toString(101));
      entryElement.setAttribute(context.getString(R.string.xml_attr_name),
          context.getString(R.string.preferences_saved_overlay_type));
      entryElement.setTextContent(context.getString(R.string.xml_capability_overlay_type));
      groupElement.appendChild(entryElement);

      // First data point
      entryElement = doc.createElement(context.getString(R.string.xml_type_integer));
      entryElement.setAttribute(context.getString(R.string.xml_attr_id),
          Integer.toString(102));
      entryElement.setAttribute(context.getString(R.string.xml_attr_name),
          context.getString(R.string.preferences_saved_overlay_first_data_point));
      // Both data point entries (102 and 104) share one capability text, and the three color
      // entries (103, 105, 111) share another.
      entryElement.setTextContent(context.getString(R.string.xml_capability_overlay_data_point));
      groupElement.appendChild(entryElement);

      // First data point color
      entryElement = doc.createElement(context.getString(R.string.xml_type_integer));
      entryElement.setAttribute(context.getString(R.string.xml_attr_id), Integer.toString(103));
      entryElement.setAttribute(context.getString(R.string.xml_attr_name), context.getString(R.string.preferences_saved_overlay_first_data_point_color));
      entryElement.setTextContent(context.getString(R.string.xml_capability_overlay_colors));
      groupElement.appendChild(entryElement);

      // Second data point
      entryElement = doc.createElement(context.getString(R.string.xml_type_integer));
      entryElement.setAttribute(context.getString(R.string.xml_attr_id), Integer.toString(104));
      entryElement.setAttribute(context.getString(R.string.xml_attr_name), context.getString(R.string.preferences_saved_overlay_second_data_point));
      entryElement.setTextContent(context.getString(R.string.xml_capability_overlay_data_point));
      groupElement.appendChild(entryElement);

      // Second data point color
      entryElement = doc.createElement(context.getString(R.string.xml_type_integer));
      entryElement.setAttribute(context.getString(R.string.xml_attr_id), Integer.toString(105));
      entryElement.setAttribute(context.getString(R.string.xml_attr_name), context.getString(R.string.preferences_saved_overlay_second_data_point_color));
      entryElement.setTextContent(context.getString(R.string.xml_capability_overlay_colors));
      groupElement.appendChild(entryElement);

      // Enabled
      entryElement = doc.createElement(context.getString(R.string.xml_type_boolean));
      entryElement.setAttribute(context.getString(R.string.xml_attr_id), Integer.toString(106));
      entryElement.setAttribute(context.getString(R.string.xml_attr_name), context.getString(R.string.preferences_saved_overlay_enabled));
      groupElement.appendChild(entryElement);

      // Location X
      entryElement = doc.createElement(context.getString(R.string.xml_type_integer));
      entryElement.setAttribute(context.getString(R.string.xml_attr_id), Integer.toString(107));
      entryElement.setAttribute(context.getString(R.string.xml_attr_name), context.getString(R.string.preferences_saved_overlay_location_x));
      entryElement.setTextContent(context.getString(R.string.xml_capability_overlay_location_coordinate));
      groupElement.appendChild(entryElement);

      // Location Y
      entryElement = doc.createElement(context.getString(R.string.xml_type_integer));
      entryElement.setAttribute(context.getString(R.string.xml_attr_id), Integer.toString(108));
      entryElement.setAttribute(context.getString(R.string.xml_attr_name), context.getString(R.string.preferences_saved_overlay_location_y));
      entryElement.setTextContent(context.getString(R.string.xml_capability_overlay_location_coordinate));
      groupElement.appendChild(entryElement);

      // Quadrant
      entryElement = doc.createElement(context.getString(R.string.xml_type_integer));
      entryElement.setAttribute(context.getString(R.string.xml_attr_id), Integer.toString(109));
      entryElement.setAttribute(context.getString(R.string.xml_attr_name), context.getString(R.string.preferences_saved_overlay_quadrant));
      entryElement.setTextContent(context.getString(R.string.xml_capability_overlay_quadrant));
      groupElement.appendChild(entryElement);

      // Show Value
      entryElement = doc.createElement(context.getString(R.string.xml_type_boolean));
      entryElement.setAttribute(context.getString(R.string.xml_attr_id), Integer.toString(110));
      entryElement.setAttribute(context.getString(R.string.xml_attr_name), context.getString(R.string.preferences_saved_overlay_show_value));
      groupElement.appendChild(entryElement);

      // Value Color
      entryElement = doc.createElement(context.getString(R.string.xml_type_integer));
      entryElement.setAttribute(context.getString(R.string.xml_attr_id), Integer.toString(111));
      entryElement.setAttribute(context.getString(R.string.xml_attr_name), context.getString(R.string.preferences_saved_overlay_value_color));
      entryElement.setTextContent(context.getString(R.string.xml_capability_overlay_colors));
      groupElement.appendChild(entryElement);

      // Add the group to the root element and then the doc
      root.appendChild(groupElement);
      // The root is attached to the document only after all three groups are filled.
      doc.appendChild(root);

      TransformerFactory transformerFactory = TransformerFactory.newInstance();
      Transformer transformer = transformerFactory.newTransformer();
      transformer.setOutputProperty(OutputKeys.METHOD, "xml");
      transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
      transformer.setOutputProperty(OutputKeys.INDENT, "yes");
      transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, "");
      // This property sets four-space indentation on transformers that recognize the Apache key;
      // INDENT alone does not set the width.
      transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");

      DOMSource source = new DOMSource(doc);
      // A FileNotFoundException from opening the stream lands in the same FAIL_INVALID_XML_FORMAT
      // branch as serialization errors.
      StreamResult result = new StreamResult(new FileOutputStream(capabilitiesFile));

      transformer.transform(source, result);
    } catch (ParserConfigurationException exception) {
      throw new ErrorBase(ErrorCode.FAIL_INVALID_XML_FORMAT);
    } catch (TransformerConfigurationException exception) {
      throw new ErrorBase(ErrorCode.FAIL_INVALID_XML_FORMAT);
    } catch (TransformerFactoryConfigurationError exception) {
      throw new ErrorBase(ErrorCode.FAIL_INVALID_XML_FORMAT);
    } catch (FileNotFoundException exception) {
      throw new ErrorBase(ErrorCode.FAIL_INVALID_XML_FORMAT);
    } catch (TransformerException exception) {
      throw new ErrorBase(ErrorCode.FAIL_INVALID_XML_FORMAT);
    }

    return capabilitiesFile;
  }

  /**
   * Validates the directory and creates the output in the default temporary directory, not inside
   * the given one. It then merges up to ten saved files: general, data points and eight overlays.
   * Any file that is absent, unreadable or unparseable is left out without an error.
   */
  public static File createPreferencesFile(Context context, File directory) throws ErrorBase {
    File preferencesFile = null;

    // Make sure the directory exists and we can read it
    if (directory == null || directory.exists() == false || directory.canRead() == false) {
      throw new ErrorBase(ErrorCode.FAIL_PREFERENCES_FILE_MISSING);
    }

    // Make sure the file is a directory
    if (directory.isDirectory() == false) {
      throw new ErrorBase(ErrorCode.FAIL_PREFERENCES_FILE_NOT_DIRECTORY);
    }

    try {
      // The directory is only read from, and the merged result goes to a fresh temporary file.
      preferencesFile = File.createTempFile("trepn_preferences", ".xml");
    } catch (IOException exception) {
      throw new ErrorBase(ErrorCode.UNABLE_TO_CREATE_TEMPORARY_FILE);
    }

    if (preferencesFile == null) {
      throw new ErrorBase(ErrorCode.UNABLE_TO_CREATE_TEMPORARY_FILE);
    }

    try {
      DocumentBuilderFactory documentFactory = DocumentBuilderFactory.newInstance();
      DocumentBuilder docBuilder = documentFactory.newDocumentBuilder();

      Document doc = docBuilder.newDocument();
      Element rootElement = null;
      Element prefElement = null;

      // Let's build the root elements
      rootElement = doc.createElement(context.getString(R.string.xml_tag_preferences));
      // Both tag names are fetched once and reused for every group built below.
      String preferenceGroup = context.getString(R.string.xml_tag_preferencegroup);
      String overlayPreference = context.getString(R.string.xml_tag_overlaypreference);

      // General
      File prefFile = new File(directory, context.getString(R.string.preferences_saved_general_file));
      String prefGroupTitle = context.getString(R.string.xml_preferencegroup_name_general);
      // A null result means the saved file could not be read, and the group is then left out
      // entirely. The name attribute is added here because the helper sets only the tag.
      prefElement = buildPreferenceGroup(context, doc, prefFile, preferenceGroup);
      if (prefElement != null) {
        prefElement.setAttribute(context.getString(R.string.xml_attr_name), prefGroupTitle);
        rootElement.appendChild(prefElement);
      }

      // Data Points
      prefFile = new File(directory, context.getString(R.string.preferences_saved_data_points_file));
      prefGroupTitle = context.getString(R.string.xml_preferencegroup_name_data_points);
      prefElement = buildPreferenceGroup(context, doc, prefFile, preferenceGroup);
      if (prefElement != null) {
        prefElement.setAttribute(context.getString(R.string.xml_attr_name), prefGroupTitle);
        rootElement.appendChild(prefElement);
      }

      // Overlays
      Element overlayGroupElement = doc.createElement(preferenceGroup);
      String overlayGroupTitle = context.getString(R.string.xml_preferencegroup_name_overlays);
      if (overlayGroupElement != null) {
        overlayGroupElement.setAttribute(context.getString(R.string.xml_attr_name), overlayGroupTitle);
        rootElement.appendChild(overlayGroupElement);
      }

      // Overlay1
      prefFile = new File(directory, context.getString(R.string.preferences_saved_first_overlay_file));
      String overlayID = context.getString(R.string.preferences_saved_overlay_first);
      // Overlay elements use the overlaypreference tag and an id attribute instead of a name. They
      // are appended in order from first to eighth, skipping missing files; if only the first and
      // third exist, the group has two children carrying those two ids.
      prefElement = buildPreferenceGroup(context, doc, prefFile, overlayPreference);
      if (prefElement != null) {
        prefElement.setAttribute(context.getString(R.string.xml_attr_id), overlayID);
        overlayGroupElement.appendChild(prefElement);
      }

      // Overlay2
      prefFile = new File(directory, context.getString(R.string.preferences_saved_second_overlay_file));
      overlayID = context.getString(R.string.preferences_saved_overlay_second);
      prefElement = buildPreferenceGroup(context, doc, prefFile, overlayPreference);
      if (prefElement != null) {
        prefElement.setAttribute(context.getString(R.string.xml_attr_id), overlayID);
        overlayGroupElement.appendChild(prefElement);
      }

      // Overlay3
      prefFile = new File(directory, context.getString(R.string.preferences_saved_third_overlay_file));
      overlayID = context.getString(R.string.preferences_saved_overlay_third);
      prefElement = buildPreferenceGroup(context, doc, prefFile, overlayPreference);
      if (prefElement != null) {
        prefElement.setAttribute(context.getString(R.string.xml_attr_id), overlayID);
        overlayGroupElement.appendChild(prefElement);
      }

      // Overlay4
      prefFile = new File(directory, context.getString(R.string.preferences_saved_fourth_overlay_file));
      overlayID = context.getString(R.string.preferences_saved_overlay_fourth);
      prefElement = buildPreferenceGroup(context, doc, prefFile, overlayPreference);
      if (prefElement != null) {
        prefElement.setAttribute(context.getString(R.string.xml_attr_id), overlayID);
        overlayGroupElement.appendChild(prefElement);
      }

      // Overlay5
      prefFile = new File(directory, context.getString(R.string.preferences_saved_fifth_overlay_file));
      overlayID = context.getString(R.string.preferences_saved_overlay_fifth);
      prefElement = buildPreferenceGroup(context, doc, prefFile, overlayPreference);
      if (prefElement != null) {
        prefElement.setAttribute(context.getString(R.string.xml_attr_id), overlayID);
        overlayGroupElement.appendChild(prefElement);
      }

      // Overlay6
      prefFile = new File(directory, context.getString(R.string.preferences_saved_sixth_overlay_file));
      overlayID = context.getString(R.string.preferences_saved_overlay_sixth);
      prefElement = buildPreferenceGroup(context, doc, prefFile, overlayPreference);
      if (prefElement != null) {
        prefElement.setAttribute(context.getString(R.string.xml_attr_id), overlayID);
        overlayGroupElement.appendChild(prefElement);
      }

      // Overlay7
      prefFile = new File(directory, context.getString(R.string.preferences_saved_seventh_overlay_file));
      overlayID = context.getString(R.string.preferences_saved_overlay_seventh);
      prefElement = buildPreferenceGroup(context, doc, prefFile, overlayPreference);
      if (prefElement != null) {
        prefElement.setAttribute(context.getString(R.string.xml_attr_id), overlayID);
        overlayGroupElement.appendChild(prefElement);
      }

      // Overlay8
      prefFile = new File(directory, context.getString(R.string.preferences_saved_eighth_overlay_file));
      overlayID = context.getString(R.string.preferences_saved_overlay_eighth);
      prefElement = buildPreferenceGroup(context, doc, prefFile, overlayPreference);
      if (prefElement != null) {
        prefElement.setAttribute(context.getString(R.string.xml_attr_id), overlayID);
        overlayGroupElement.appendChild(prefElement);
      }

      // The root is attached last, after every group and overlay has been appended to it.
      doc.appendChild(rootElement);

      TransformerFactory transformerFactory = TransformerFactory.newInstance();
      Transformer transformer = transformerFactory.newTransformer();
      transformer.setOutputProperty(OutputKeys.METHOD, "xml");
      transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
      transformer.setOutputProperty(OutputKeys.INDENT, "yes");
      // Unlike the capabilities file, this output declares preferences.dtd as its system DOCTYPE.
      transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, "preferences.dtd");
      transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");

      DOMSource source = new DOMSource(doc);
      StreamResult result = new StreamResult(new FileOutputStream(preferencesFile));

      transformer.transform(source, result);
    } catch (ParserConfigurationException exception) {
      throw new ErrorBase(ErrorCode.FAIL_INVALID_XML_FORMAT);
    } catch (TransformerConfigurationException exception) {
      throw new ErrorBase(ErrorCode.FAIL_INVALID_XML_FORMAT);
    } catch (TransformerFactoryConfigurationError exception) {
      throw new ErrorBase(ErrorCode.FAIL_INVALID_XML_FORMAT);
    } catch (FileNotFoundException exception) {
      throw new ErrorBase(ErrorCode.FAIL_INVALID_XML_FORMAT);
    } catch (TransformerException exception) {
      throw new ErrorBase(ErrorCode.FAIL_INVALID_XML_FORMAT);
    }

    return preferencesFile;
  }

  /**
   * Starts at the parser's current event, so the caller must position xpp first. Integer and
   * boolean entries take their value from the value attribute at the start tag. String entries
   * take the text between their tags and are stored at the end tag. The map is keyed by the name
   * attribute, and a later duplicate replaces an earlier one. With endTagName set, the method
   * returns when an end tag of that name is met (compared case-insensitively), or null if the
   * document ends first. With endTagName null, it reads to the end of the document and returns the
   * map.
   */
  public static HashMap parsePreferences(Context context, XmlPullParser xpp, String endTagName) throws IOException, XmlPullParserException {
    HashMap<String, Object> valueList = new HashMap<String, Object>();
    String tagName = "";
    String prefName = "";
    String prefValue = "";
    int currentEvent = xpp.getEventType();

    while (currentEvent != XmlPullParser.END_DOCUMENT) {
      if (currentEvent == XmlPullParser.START_TAG) {
        tagName = xpp.getName();
        if (tagName.equals(context.getResources().getString(R.string.xml_type_integer))) {
          prefName = xpp.getAttributeValue(null,
              context.getResources().getString(R.string.xml_attr_name));
          prefValue = xpp.getAttributeValue(null,
              context.getResources().getString(R.string.xml_attr_value));
          // A missing or non-numeric value attribute makes Integer.parseInt throw
          // NumberFormatException, which is unchecked and propagates out of this method.
          valueList.put(prefName,
              new IntegerPreferenceValidator(context, prefName, Integer.parseInt(prefValue)));
        } else if (tagName.equals(context.getResources().getString(R.string.xml_type_string))) {
          // For a string entry only the name is recorded here, and its value arrives with the
          // following TEXT event.
          prefName = xpp.getAttributeValue(null,
              context.getResources().getString(R.string.xml_attr_name));
        } else if (tagName.equals(context.getResources().getString(R.string.xml_type_boolean))) {
          prefName = xpp.getAttributeValue(null,
              context.getResources().getString(R.string.xml_attr_name));
          prefValue = xpp.getAttributeValue(null,
              context.getResources().getString(R.string.xml_attr_value));
          // Boolean.parseBoolean yields true only for "true" in any letter case, so "TRUE" gives
          // true, while "1" or a missing attribute gives false.
          valueList.put(prefName,
              new BooleanPreferenceValidator(context, prefName, Boolean.parseBoolean(prefValue)));
        }
      } else if (currentEvent == XmlPullParser.TEXT) {
        // prefValue holds the most recent text; for a string entry this is the text inside its
        // element when its end tag is reached.
        prefValue = xpp.getText();
      } else if (currentEvent == XmlPullParser.END_TAG) {
        // tagName still names the last start tag, because entries are not nested. Resetting it
        // after each end tag keeps the enclosing group's end tag from storing a string a second
        // time.
        if (tagName.equals(context.getResources().getString(R.string.xml_type_string))) {
          valueList.put(prefName, new StringPreferenceValidator(context, prefName, prefValue));
        }
        // The stop check runs after the string is stored, so an entry closed by the matching end
        // tag is kept. getName on an END_TAG event returns the element's name.
        if (endTagName != null && xpp.getName().equalsIgnoreCase(endTagName)) {
          return valueList;
        }
        tagName = "";
        prefValue = "";
      }
      // Advancing and then re-reading the event type gives the same event that next() returns.
      xpp.next();
      currentEvent = xpp.getEventType();
    }
    // The expected end tag was never reached
    if (endTagName != null) {
      valueList = null;
    }
    return valueList;
  }

  /**
   * Parses inputFile with a fresh builder and creates an element named elementTag in destDocument.
   * It copies every boolean, then every integer, then every string element found anywhere in the
   * source, so the source order between types is not kept. It returns null when the file is absent
   * or unreadable, or when building or parsing throws, because the element is created only after a
   * successful parse.
   */
  private static Element buildPreferenceGroup(Context context, Document destDocument, File inputFile, String elementTag) {
    DocumentBuilder docBuilder;
    Element returnElement = null;
    int i;
    NodeList nodeList = null;

    if (inputFile != null && inputFile.exists() && inputFile.canRead() == true) {
      Document document;
      try {
        DocumentBuilderFactory documentFactory = DocumentBuilderFactory.newInstance();
        docBuilder = documentFactory.newDocumentBuilder();
        document = docBuilder.parse(inputFile);
        returnElement = destDocument.createElement(elementTag);

        // Copy the booleans
        nodeList = document.getElementsByTagName(context.getString(R.string.xml_type_boolean));
        for (i = 0; i < nodeList.getLength(); i++) {
          // Nodes from another Document must be imported before they can be appended. A shallow
          // element import keeps the attributes but drops the children, so booleans keep their
          // value attribute and nothing else.
          Node importNode = nodeList.item(i).cloneNode(false);
          Node appendNode = destDocument.importNode(importNode, false);
          returnElement.appendChild(appendNode);
        }

        // Copy the integers
        nodeList = document.getElementsByTagName(context.getString(R.string.xml_type_integer));
        for (i = 0; i < nodeList.getLength(); i++) {
          // Integers are also imported shallow, which keeps their value attribute, where
          // parsePreferences reads integers, and drops any text.
          Node importNode = nodeList.item(i);
          Node appendNode = destDocument.importNode(importNode, false);
          returnElement.appendChild(appendNode);
        }

        // Copy the strings
        nodeList = document.getElementsByTagName(context.getString(R.string.xml_type_string));
        for (i = 0; i < nodeList.getLength(); i++) {
          Node importNode = nodeList.item(i);
          // Strings are imported deep, so their text child comes along, and parsePreferences reads
          // string values from that text.
          Node appendNode = destDocument.importNode(importNode, true);
          returnElement.appendChild(appendNode);
        }
      } catch (ParserConfigurationException parserException) {
      } catch (SAXException exception) {
      } catch (IOException exception) {
      }
    }
    return returnElement;
  }
}
