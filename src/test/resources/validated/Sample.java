// Test data for PropertiesValidatorTest: keys used after the prefix getString(
class Sample {
	String a = bundle.getString("greeting") + bundle.getString("farewell");
	String b = bundle.getString("greeting");
	String c = bundle.getString("missing.key");
}
