package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import com.thoughtworks.xstream.XStream;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.pmw.tinylog.Logger;

/**
 * Holds the settings of one masking mode at a time; switching mode discards the previous settings.
 */
public class MaskingConfig {
	private DMConfigurationInfo currentInfo = null;
	/**
	 * Set while the field must not be masked, e.g. _id when masking in place; not saved.
	 */
	private boolean readOnly;
	/**
	 * One info class per mode; restore looks up the mode by class, so no class may be mapped to
	 * two modes.
	 */
	private static final Map infoTypes = createTypeMap();

	private static Map createTypeMap() {
		Map m = new HashMap();
		
		m.put(MaskingMode.SHOW_ONLY_FIRST_CHARACTERS, ShowFirstCharsInfo.class);
		m.put(MaskingMode.SHOW_ONLY_LAST_CHARACTERS, ShowLastCharsInfo.class);
		m.put(MaskingMode.MASK_ENTIRE_STRING_BY_FIXED_VALUE, SubstitutionStringInfo.class);
		m.put(MaskingMode.MASK_STRING_BY_REGEX, RegexValueInfo.class);
		m.put(MaskingMode.ADD_PERCENTAGE_TO_NUMBER, AddNumericValueInfo.class);
		m.put(MaskingMode.SUBTRACT_PERCENTAGE_FROM_NUMBER, SubtractNumericValueInfo.class);
		m.put(MaskingMode.SUBSTITUTE_ENTIRE_NUMERIC_VALUE, NumericSubstitutionInfo.class);
		m.put(MaskingMode.FIXED_DATE, FixedDateInfo.class);
		m.put(MaskingMode.RANDOM_DATE, RandomDateInfo.class);
		m.put(MaskingMode.SUBSTITUTE_ENTIRE_BOOLEAN_VALUE, BooleanSubstitutionInfo.class);
		m.put(MaskingMode.NEGATE_BOOLEAN_VALUE, NegateBoolValInfo.class);
		
		return m;
	}
	
	public DMConfigurationInfo getConfigInfo(MaskingMode mode) {
		// Ensure that only one configuration is being held at any given time
		Class infoType = (Class) infoTypes.get(mode);
		
		// Modes without settings get null.
		if(infoType == null) {
			return null;
		}

		// Only create a new configuration if the old one is not of the same type
		if(currentInfo == null || !currentInfo.getClass().equals(infoType)) {
			try {
				DMConfigurationInfo info = (DMConfigurationInfo) infoType.getConstructor().newInstance();
				currentInfo = info;
				return (DMConfigurationInfo) infoType.cast(info);
			}
			catch(Exception e) {
				Logger.error(e);
				return null;
			}
		}
		else {
			return (DMConfigurationInfo) infoType.cast(currentInfo);
		}
	}
	
	/**
	 * The copy shares no info object with this one.
	 */
	public MaskingConfig copy() {
		// Make a copy which doesn't reference this object, 
		// using a map to store the state of this object temporarily
		Map m = toMap();
		return MaskingConfig.restore(m);
		
	}

	public Map toMap() {
		Map m = new HashMap();
		Map configMap = new HashMap();
		
		if(currentInfo != null) { 
			currentInfo.toMap(configMap);

			// "type" is set only when a config exists; with none, restore returns an empty config.
			m.put("type", currentInfo.getClass());
		}
		
		m.put("currentConfigRef", configMap);
		
		return m;
	}
	
	public static MaskingConfig restore(Map m) {
		MaskingConfig mc = new MaskingConfig();

		Class type = (Class) m.get("type");
		
		// Reverse lookup from info class to mode, compared by reference.
		Optional entry = infoTypes.entrySet().stream().filter(e -> ((Map.Entry) e).getValue() == type).map(e -> ((Map.Entry) e).getKey()).findAny();
		
		if(entry.isEmpty()) {
			return mc;
		}
		else {
			// getConfigInfo creates currentInfo first, so fromMap applies onto a fresh default
			// instance.
			mc.getConfigInfo((MaskingMode) entry.get());
			mc.currentInfo.fromMap((Map) m.get("currentConfigRef"));
		}
		
		return mc;
	}
	
	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public static void registerConverters(XStream xs) {
		xs.registerConverter(new XStreamMaskingConverter(xs.getMapper(), xs.getReflectionProvider()));
	}
}
