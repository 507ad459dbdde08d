/*
 * Collects the gateway address, login name and password in a small fixed-size Swing frame. The
 * three getters read the fields afresh on every call, so a caller gets whatever is typed at that
 * moment, and nothing is stored or checked anywhere else. initComponents, run once from the
 * constructor, builds the fields and lays them out. The OK button, like the window's close box,
 * only hides the frame, so the same instance keeps its values when it is shown again.
 */
package callanex.core.proto.dr25;

/**
 * Where and as whom the DR-1000 gateway is reached: its address, user name and password. Readers
 * and writers take the values as they are when they are created. Closing only hides the frame.
 */
public class DR1000ConnectionSettingsJFrame extends javax.swing.JFrame {

    public DR1000ConnectionSettingsJFrame() {
        initComponents();
    }

    /**
     * Leading and trailing spaces are dropped before the address is handed on.
     */
    public String getSocketAddr() {
        return addrJTextField.getText().trim();
    }

    /**
     * Trimmed in the same way as the address.
     */
    public String getUserName() {
        return userJTextField.getText().trim();
    }

    /**
     * Left untrimmed, unlike the other two values, so any spaces typed in the password are kept;
     * the char array from getPassword is turned into a new String on each call.
     */
    public String getPwd() {
        return new String(pwdJPasswordField.getPassword());
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        addrJLabel = new javax.swing.JLabel();
        addrJTextField = new javax.swing.JTextField();
        userJLabel = new javax.swing.JLabel();
        userJTextField = new javax.swing.JTextField();
        pwdJLabel = new javax.swing.JLabel();
        pwdJPasswordField = new javax.swing.JPasswordField();
        okJButton = new javax.swing.JButton();

        // Hiding instead of disposing keeps the typed values readable through the getters after
        // the user closes the window.
        setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
        setTitle("Подключение к шлюзу DR-1000");
        // Fixed size: pack at the end of this method sizes the frame once from the layout.
        setResizable(false);

        addrJLabel.setText("Адрес шлюза:");

        addrJTextField.setToolTipText("IP адрес или имя шлюза, например 127.0.0.1");

        userJLabel.setText("Пользователь:");

        pwdJLabel.setText("Пароль:");

        okJButton.setText("OK");
        // The anonymous listener only forwards the click to okJButtonActionPerformed.
        okJButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okJButtonActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Two columns, labels then fields, with the OK button aligned to the right edge; the
        // address field prefers 180 px and may grow, and the other two fields stretch to the same
        // column width.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(addrJLabel)
                            .addComponent(userJLabel)
                            .addComponent(pwdJLabel))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(addrJTextField, javax.swing.GroupLayout.DEFAULT_SIZE, 180, Short.MAX_VALUE)
                            .addComponent(userJTextField)
                            .addComponent(pwdJPasswordField)))
                    .addComponent(okJButton))
                .addContainerGap())
        );
        // Three baseline-aligned label and field rows with related gaps between them, then a wider
        // unrelated gap before the OK button.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(addrJLabel)
                    .addComponent(addrJTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(userJLabel)
                    .addComponent(userJTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(pwdJLabel)
                    .addComponent(pwdJPasswordField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(okJButton)
                .addContainerGap())
        );

        // Needed because no size is set anywhere else: pack gives the frame the layout's preferred
        // size.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void okJButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_okJButtonActionPerformed
        // No validation and no notification: whoever shows the frame must read the getters
        // afterwards.
        setVisible(false);
    }//GEN-LAST:event_okJButtonActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel addrJLabel;
    /**
     * Only the three input fields are read outside initComponents; the labels and the button serve
     * the layout alone.
     */
    private javax.swing.JTextField addrJTextField;
    private javax.swing.JButton okJButton;
    private javax.swing.JLabel pwdJLabel;
    private javax.swing.JPasswordField pwdJPasswordField;
    private javax.swing.JLabel userJLabel;
    private javax.swing.JTextField userJTextField;
    // End of variables declaration//GEN-END:variables
}
