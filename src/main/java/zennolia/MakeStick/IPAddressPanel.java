package zennolia.MakeStick;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

class IPAddressPanel extends JPanel { 
		private JTextField ip1,ip2,ip3,ip4;
		private boolean valid;
		public IPAddressPanel(String title) {
			super();
			System.out.println("IPAddressPanel");
			add(new JLabel(title));
			ip1 = new JTextField("10",3);
			ip2 = new JTextField("1",3);
			ip3 = new JTextField("115",3);
			ip4 = new JTextField("0",3);
			JPanel addresses = new JPanel();
			addresses.add(ip1);addresses.add(ip2);addresses.add(ip3);addresses.add(ip4);
			add(addresses);
		} // constructor
/////////////////////////////
		private int getIPn(JTextField ipn) {
			// Returns a value from 0 to 255, or -1 with valid cleared when the text is out of
			// range or not an integer, e.g. "256", or " 10" because parseInt does not trim spaces.
			int ip;
			String ipstr = ipn.getText();
			try {
				ip = Integer.parseInt(ipstr);
				if (ip >=0 && ip < 256)
					valid = true;
				else {
					valid = false;
					ip = -1;
				}
			}
			catch (NumberFormatException nfe) {
				System.out.println("Number format exception for ip address="+ipstr);
				valid = false;
				ip = -1;
			}
			return ip;
		} // getIPn
//////////////////////////////
		public int getIP1() {
			return getIPn(ip1);
			}
		public int getIP2() {
			return getIPn(ip2);
			}
		public int getIP3() {
			return getIPn(ip3);
			}
		public int getIP4() {
			return getIPn(ip4);
			}
		public boolean isValidAddress() {
			getIP1();
			if (!valid) return false;
			getIP2();
			if (!valid) return false;
			getIP3();
			if (!valid) return false;
			getIP4();
			if (!valid) return false;
			return true;
		}
//////////////////////////////
		
} // class IPAddressPanel
