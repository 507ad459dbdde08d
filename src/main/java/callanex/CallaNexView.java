/*
 * Provides the main window of a radio programming tool: it builds a tree of settings panels from a
 * station configuration supplied by the current ExchangeProtocol, shows the selected panel in the
 * center, and moves parameter values between the shared ParametersHashSet and either a .radio XML
 * file or the radio itself. A tree is built either when the protocol reports that a radio is ready
 * (initRadioConfiguration) or when the user picks a radio model from the File menu
 * (newRadioConfiguration). The protocol calls back through the Listener methods from other
 * threads, so Swing changes are posted to the event thread. Radio reads and writes run on
 * ThreadPool workers and retry before they report an error. The busy flag, the progressDialog
 * field and the exProtocol reference are shared between the event thread and those workers.
 */
package callanex;

import cnt.forcom.utils.ThreadPool;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.jdesktop.application.Action;
import org.jdesktop.application.FrameView;
import org.jdesktop.application.SingleFrameApplication;

import callanex.core.ClipBoard;
import callanex.core.ExchangeProtocol;
import callanex.core.ExchangeProtocolFactory;
import callanex.core.NULLExchangeProtocol;
import callanex.core.ParametersHashSet;
import callanex.core.ParametersReader;
import callanex.core.ParametersWriter;
import callanex.core.StationConfiguration;
import callanex.core.XmlParametersReader;
import callanex.core.XmlParametersWriter;
import callanex.core.parameters.ChannelStationParametersIDReset;
import callanex.gui.ChannelBankPanel;
import callanex.gui.MainSettingsJPanel;

/**
 * The application's main frame.
 */
public class CallaNexView extends FrameView implements TreeSelectionListener, ExchangeProtocol.Listener {
    /**
     * Every user-visible text is looked up here by key; ResourceBundle.getString throws
     * MissingResourceException for a key the bundle lacks.
     */
    private static ResourceBundle strings = Language.getResourceBundle();

    private static final Logger logger = Logger.getLogger("Main");
    
    /**
     * One factory serves two uses: listing the radio names for the menu in the constructor, and
     * creating a protocol object for the chosen radio.
     */
    private final ExchangeProtocolFactory expFactory = new ExchangeProtocolFactory();
    /**
     * Set to a NULLExchangeProtocol at the end of the constructor and afterwards only replaced,
     * never cleared; callbacks, worker threads and handlers all dereference it.
     */
    private ExchangeProtocol exProtocol;
    
    /**
     * Set by both tree builders; once true, initRadioConfiguration returns at once, so a later
     * "ready" callback never rebuilds over a tree the user already has.
     */
    private boolean isInitted = false;
    /**
     * True while a radio read or write is in progress; it keeps the read/write buttons disabled
     * and makes a second click on either button return at once.
     */
    private boolean busy = false;
    
    /**
     * The progress dialog of the running transfer; the worker thread schedules its dispose and
     * then resets this field to null.
     */
    private JDialog progressDialog = null;
    
    /**
     * Returns the single value of "ReaderWriterName", or the built-in default when the key has
     * zero or several values. A missing key makes size() throw NullPointerException, which is
     * caught and logged, so that case also yields the default.
     */
    private String getReaderWriterName(StationConfiguration sc){
        try {
            Collection<String> readerWriteName = sc.getParameters("ReaderWriterName");
            if (readerWriteName.size() != 1) return "VHFMobileRadioF140T174";
            return (String) readerWriteName.toArray()[0];
        } catch (Exception ex) {
            logger.log(Level.WARNING, ex.getMessage());
        }
        return "VHFMobileRadioF140T174";
    }
    
    /**
     * Appends up to three optional panels, keyed Add1 to Add3SettingsJPanel, to root in that order
     * after whatever root already holds; a key with a null list adds nothing. It then puts the
     * shared menu item into the File menu or takes it out, depending on whether the current
     * protocol supplies its own settings frame.
     */
    private void init_additional_panels(DefaultMutableTreeNode root, StationConfiguration sc){
        Collection<String> parameters_list = sc.getParameters("Add1SettingsJPanel");
        if (parameters_list != null){
            Collection<String> name = sc.getParameters("Add1SettingsJPanelName");
            MainSettingsJPanel p = new MainSettingsJPanel(parameters_list);
            if (name != null) {
                // Only the first value of the name key is used, so a name key that is present must
                // hold at least one value.
                p.setName((String) name.toArray()[0]);
            }
            DefaultMutableTreeNode settingsItemsRoot = new DefaultMutableTreeNode(p);
            root.add(settingsItemsRoot);
        }
        parameters_list = sc.getParameters("Add2SettingsJPanel");
        if (parameters_list != null){
            Collection<String> name = sc.getParameters("Add2SettingsJPanelName");
            MainSettingsJPanel p = new MainSettingsJPanel(parameters_list);
            if (name != null) {
                p.setName((String) name.toArray()[0]);
            }
            DefaultMutableTreeNode settingsItemsRoot = new DefaultMutableTreeNode(p);
            root.add(settingsItemsRoot);
        }
        parameters_list = sc.getParameters("Add3SettingsJPanel");
        if (parameters_list != null){
            Collection<String> name = sc.getParameters("Add3SettingsJPanelName");
            MainSettingsJPanel p = new MainSettingsJPanel(parameters_list);
            if (name != null) {
                p.setName((String) name.toArray()[0]);
            }
            DefaultMutableTreeNode settingsItemsRoot = new DefaultMutableTreeNode(p);
            root.add(settingsItemsRoot);
        }
        // Reads from the current exProtocol, so callers must have replaced exProtocol before
        // calling this method.
        JFrame settingsFrame = exProtocol.getAdditionalSettingsFrame();
        if ( settingsFrame != null){
            additionalSettingsMenuItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resource/settings.png")));
            additionalSettingsMenuItem.setText(strings.getString("radioSpecSettings"));
            // The same menu item object is reused for every radio, so listeners from earlier
            // configurations are removed first; otherwise one click would also open the settings
            // frames of protocols no longer in use.
            ActionListener[] als = additionalSettingsMenuItem.getActionListeners();
            for (ActionListener al : als){
                additionalSettingsMenuItem.removeActionListener(al);
            }
            // The lambda captures this protocol's frame and centers it on the main panel each time
            // it is shown.
            additionalSettingsMenuItem.addActionListener(e -> {
                settingsFrame.setLocationRelativeTo(mainPanel);
                settingsFrame.setVisible(true);
            });
            // Menu 0 is the File menu; Swing gives a component only one parent, so adding the item
            // again moves it to the end instead of duplicating it.
            menuBar.getMenu(0).add(additionalSettingsMenuItem);
        }
        else menuBar.getMenu(0).remove(additionalSettingsMenuItem);
    }
    
    /**
     * Builds the channel-bank panels, starting from 6 banks of 16 channels and overriding each
     * count only when its key holds exactly one parseable integer. Example: BanksNum "4" and
     * BankNofChannels "10" give a "chSettings" node with four children named "bank 1" to "bank 4",
     * each a ChannelBankPanel of 10 channels. BanksNum "x" logs a warning and keeps 6.
     */
    private void init_channel_panels(DefaultMutableTreeNode root, StationConfiguration sc){
        int nof_banks = 6;
        int nof_channels = 16;
        // This list may be null; it is passed unchanged to every ChannelBankPanel.
        Collection<String> parameters_list = sc.getParameters("ChannelBankPanel");
        Collection<String> nof_channels_str = sc.getParameters("BankNofChannels");
        Collection<String> nof_banks_str = sc.getParameters("BanksNum");
        if (nof_banks_str != null && nof_banks_str.size() == 1){
            try{
                nof_banks = Integer.parseInt((String) nof_banks_str.toArray()[0]);
            } catch (NumberFormatException ex){
                logger.log(Level.WARNING,"Unknown BanksNum, default - 6");
            }
        }
        if (nof_channels_str != null && nof_channels_str.size() == 1){
            try{
                nof_channels = Integer.parseInt((String) nof_channels_str.toArray()[0]);
            } catch (NumberFormatException ex){
                logger.log(Level.WARNING,"Unknown BankNofChannels, default - 16");
            }
        }
        DefaultMutableTreeNode item;
        DefaultMutableTreeNode channelsItemsRoot;
        // With exactly one bank there is no grouping node: the single panel hangs directly under
        // root and takes the "chSettings" name. A count of 0 or less still adds the grouping node,
        // with no children under it.
        if (nof_banks != 1) {
            channelsItemsRoot = new DefaultMutableTreeNode(strings.getString("chSettings"));
            root.add(channelsItemsRoot);
        } else channelsItemsRoot = root;
        ChannelBankPanel bankPanel;
        for (int i = 0; i < nof_banks; i++) {
            bankPanel = new ChannelBankPanel(nof_channels, parameters_list);
            // The identity test against root decides the naming: numbered from 1 inside a group,
            // or the group title when there is only one bank.
            if (channelsItemsRoot != root) 
                bankPanel.setName(strings.getString("bank") + " " + (i+1));
            else bankPanel.setName(strings.getString("chSettings"));
            item = new DefaultMutableTreeNode(bankPanel);
            channelsItemsRoot.add(item);
        }
    }
    
    /**
     * Builds the tree from the configuration of the radio that is actually connected
     * (getStationConfiguration), with the protocol's radio name at the root. It is called on the
     * event thread from newConnectionState. Because of the isInitted guard it runs at most once,
     * unless nothing has set that flag yet.
     */
    private void initRadioConfiguration(){
        if (isInitted) return;
        // Both resets must happen before any panel below is constructed, so the new tree does not
        // start on top of values left by the previous one.
        ParametersHashSet.getInstance().clear();
        jTree1.removeAll();
        ChannelStationParametersIDReset.reset();
        
        StationConfiguration sc = exProtocol.getStationConfiguration();
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(exProtocol.getRadioName());

        // Order of the top-level nodes is fixed here: channel banks first, then the main settings
        // panel, then the optional additional panels.
        init_channel_panels(root, sc);
        
        /* Настройки радиостанции */
        Collection<String> parameters_list = sc.getParameters("MainSettingsJPanel");
        if (parameters_list != null){
            DefaultMutableTreeNode settingsItemsRoot = new DefaultMutableTreeNode(
                                                        new MainSettingsJPanel(parameters_list));
            root.add(settingsItemsRoot);
        }
        init_additional_panels(root, sc);
        // A new model drops the whole previous tree; the view listens to the selection model so
        // that choosing a node swaps the center panel.
        jTree1.setModel(new DefaultTreeModel(root));
        jTree1.setForeground(Color.BLACK);
        jTree1.getSelectionModel().addTreeSelectionListener(this);
        // The picture under the tree shows the image the protocol supplies for this radio.
        stationPicLabel.setIcon(exProtocol.getImage());
        isInitted = true;
    }
    
    /**
     * Sets the button state on every call, then, only once the radio is ready, builds the tree and
     * shows the radio name. After the first build, later ready callbacks refresh only the name
     * label, because of the isInitted guard.
     */
    @Override
    public void newConnectionState() { //вызывается из другого потока
        // setReadWriteButtonsEnabled posts to the event thread itself, so calling it from the
        // protocol's thread here is fine; a running transfer keeps both buttons disabled.
        setReadWriteButtonsEnabled(exProtocol.isReady() && !this.busy);
        if (exProtocol.isReady()){
            SwingUtilities.invokeLater(() -> {
                initRadioConfiguration();
                stationNameJLabel.setText("   " + exProtocol.getRadioName());
            });
        }
    }

    /**
     * Refills the port combo box and keeps the previous choice if that port is still listed,
     * otherwise picks the first port. Example: "COM3" was selected and the new list is [COM1,
     * COM4], so COM1 becomes selected. An empty list returns at once and leaves the old entries in
     * place.
     */
    @Override
    public void portListUpdated(Collection<String> comPortList) {
        if (comPortList.isEmpty()) return; //может как то иначе отображать...
        String selected = (String) selectedPortJComboBox.getSelectedItem();
        Object[] ports = comPortList.toArray();
        selectedPortJComboBox.setModel(new DefaultComboBoxModel(ports));
        if (comPortList.contains(selected)) selectedPortJComboBox.setSelectedItem(selected);
        else selectedPortJComboBox.setSelectedItem(ports[0]);
        // The port is handed to the protocol on a pool thread so the caller is not held up; the
        // lambda reads the combo box when it runs, not when it is scheduled.
        ThreadPool.execute(() -> {
                exProtocol.setExchangePort((String)selectedPortJComboBox.getSelectedItem());
        });
    }
    
    /**
     * Rebuilds everything for a radio chosen by name from the menu, using a blank configuration
     * (getNewStationConfiguration) instead of one read from a connected radio. Unlike
     * initRadioConfiguration it ignores isInitted and always rebuilds; it then sets isInitted so
     * that a later ready callback does not replace this tree.
     */
    private void newRadioConfiguration(String radio){
        // The factory receives this view as the Listener, so the new protocol's connection and
        // port callbacks arrive here.
        ExchangeProtocol newExProtocol = expFactory.getExchangeProtocolForRadio(radio, this);
        // The new protocol object replaces the current one only when its class differs. For the
        // same class, the existing object stays in use and newExProtocol is deInit'ed and dropped.
        if (!newExProtocol.getClass().isInstance(exProtocol)){
            // The outgoing protocol is deInit'ed before its reference is dropped.
            exProtocol.deInit();
            exProtocol = newExProtocol;
        } else newExProtocol.deInit();
        // The same clearing and reset order as in initRadioConfiguration: both run before the
        // panels for the new radio are created.
        ParametersHashSet.getInstance().clear();
        jTree1.removeAll();
        
        ChannelStationParametersIDReset.reset();
        
        StationConfiguration sc = exProtocol.getNewStationConfiguration(radio);
        // The root node shows the radio name exactly as chosen in the menu, not the protocol's
        // getRadioName.
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(radio);

        init_channel_panels(root, sc);
        
        /* Настройки радиостанции */
        Collection<String> parameters_list = sc.getParameters("MainSettingsJPanel");
        if (parameters_list != null){
            DefaultMutableTreeNode settingsItemsRoot = new DefaultMutableTreeNode(
                                                        new MainSettingsJPanel(parameters_list));
            root.add(settingsItemsRoot);
        }
        init_additional_panels(root, sc);
        jTree1.setModel(new DefaultTreeModel(root));
        jTree1.setForeground(Color.BLACK);
        jTree1.getSelectionModel().addTreeSelectionListener(this);
        stationPicLabel.setIcon(exProtocol.getImage());
        isInitted = true;
        // The buttons follow the protocol now in use, which may not be ready.
        setReadWriteButtonsEnabled(exProtocol.isReady() && !this.busy);
    }
    
    /**
     * Shared by every radio menu item; the item's text is the radio name, as set in the
     * constructor.
     */
    private class NewRadioMenuItemHandler implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent evt) {
            JMenuItem mItem = (JMenuItem) evt.getSource();
            newRadioConfiguration(mItem.getText());
            // The previous panel belonged to the discarded tree, so the center goes back to the
            // banner until a node of the new tree is selected.
            centerPanel.removeAll();
            centerPanel.add(bannerJLabel);
            // updateUI refreshes the look and feel of the panel after its child has been swapped.
            centerPanel.updateUI();
        }
    }
    
    /**
     * initComponents must run first, because the menu building below adds items to newJMenu. Each
     * radio name from the factory becomes one menu item, and all items share one handler. A frame
     * icon that cannot be read is logged, and the frame keeps its default icon.
     */
    public CallaNexView(SingleFrameApplication app) {
        super(app);
        
        initComponents();
        
        // Only the map's values are used as menu texts; the menu order follows the map's iteration
        // order.
        Collection<String> radios = expFactory.getAvailableRadios().values();
        NewRadioMenuItemHandler newRadioMenuItemHandler = new NewRadioMenuItemHandler();
        
        radios.stream()
              .map((radio) -> {
                    JMenuItem mItem = new JMenuItem();
                    mItem.setText(radio);
                    return mItem;
                })
              .map((mItem) -> {
                    mItem.addActionListener(newRadioMenuItemHandler);
                    return mItem;
                })
              .forEach(mItem -> newJMenu.add(mItem));
        
        try {
            getFrame().setIconImage(ImageIO.read(getClass().getResource("/icons/icon.png")));
        } catch (IOException ex) {
            Logger.getLogger(CallaNexView.class.getName()).log(Level.SEVERE, null, ex);
        }
        exProtocol = new NULLExchangeProtocol();//без этого не промежуточном состоянии экз не будет равен null
    }

    /**
     * Shows the selected node's user object in the center when it is a JComponent. Plain string
     * nodes, such as the root name or the "chSettings" grouping node, are ignored, so the previous
     * panel stays visible.
     */
    @Override
    public void valueChanged(TreeSelectionEvent tse) {
        // The last component of the event path is the node at the end of that path; its user
        // object is whatever the tree builders stored in it.
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) tse.getPath().getLastPathComponent();
        Object userObject = node.getUserObject();
        if (userObject != null && (userObject instanceof JComponent)){
            centerPanel.removeAll();
            centerPanel.add((JComponent)userObject);
            centerPanel.updateUI();
        }
    }
    
    @Action
    public void showAboutBox() {
        if (aboutBox == null) {
            JFrame mainFrame = CallaNexApp.getApplication().getMainFrame();
            aboutBox = new CallaNexAboutBox(mainFrame);
            aboutBox.setLocationRelativeTo(mainFrame);
        }
        CallaNexApp.getApplication().show(aboutBox);
    }

    
    /**
     * Returns false in every case.
     */
    public boolean isStopped() { //FIXME переделать
        return false;
    }
    
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // All components are created before any is configured, because the layouts below refer to
        // several components at once.
        mainPanel = new javax.swing.JPanel();
        jSplitPane1 = new javax.swing.JSplitPane();
        leftPanel = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTree1 = new javax.swing.JTree();
        stationPicLabel = new javax.swing.JLabel();
        centerPanel = new javax.swing.JPanel();
        bannerJLabel = new javax.swing.JLabel();
        jToolBar1 = new javax.swing.JToolBar();
        openJButton = new javax.swing.JButton();
        saveJButton = new javax.swing.JButton();
        // The fixed-width fillers, 104 px and 50 px, separate the file buttons, the radio transfer
        // buttons, the copy/paste buttons and the port selector on the toolbar.
        filler1 = new javax.swing.Box.Filler(new java.awt.Dimension(104, 0), new java.awt.Dimension(104, 0), new java.awt.Dimension(104, 32767));
        fromRadioJButton = new javax.swing.JButton();
        toRadioJButton = new javax.swing.JButton();
        filler2 = new javax.swing.Box.Filler(new java.awt.Dimension(50, 0), new java.awt.Dimension(50, 0), new java.awt.Dimension(50, 32767));
        copyJButton = new javax.swing.JButton();
        pasteJButton = new javax.swing.JButton();
        filler3 = new javax.swing.Box.Filler(new java.awt.Dimension(50, 0), new java.awt.Dimension(50, 0), new java.awt.Dimension(50, 32767));
        selectedPortJComboBox = new javax.swing.JComboBox<>();
        stationNameJLabel = new javax.swing.JLabel();
        menuBar = new javax.swing.JMenuBar();
        javax.swing.JMenu fileMenu = new javax.swing.JMenu();
        newJMenu = new javax.swing.JMenu();
        openJMenuItem = new javax.swing.JMenuItem();
        saveJMenuItem = new javax.swing.JMenuItem();
        saveAsJMenuItem = new javax.swing.JMenuItem();
        exitJMenuItem = new javax.swing.JMenuItem();
        javax.swing.JMenu helpMenu = new javax.swing.JMenu();
        aboutJMenuItem = new javax.swing.JMenuItem();

        // One FormListener instance receives the events of every control and routes each event by
        // comparing its source with the fields.
        FormListener formListener = new FormListener();

        // Minimum, maximum and preferred sizes are all 1400 by 670, which keeps the main panel at
        // that size.
        mainPanel.setMaximumSize(new java.awt.Dimension(1400, 670));
        mainPanel.setMinimumSize(new java.awt.Dimension(1400, 670));
        mainPanel.setName("mainPanel"); // NOI18N
        mainPanel.setPreferredSize(new java.awt.Dimension(1400, 670));

        // Placeholder root shown until a radio is picked from the menu or a connected radio
        // reports ready.
        javax.swing.tree.DefaultMutableTreeNode treeNode1 = new javax.swing.tree.DefaultMutableTreeNode("Выбор р/станции...");
        jTree1.setModel(new javax.swing.tree.DefaultTreeModel(treeNode1));
        jTree1.setPreferredSize(new java.awt.Dimension(200, 48));
        jScrollPane1.setViewportView(jTree1);

        stationPicLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);

        javax.swing.GroupLayout leftPanelLayout = new javax.swing.GroupLayout(leftPanel);
        leftPanel.setLayout(leftPanelLayout);
        leftPanelLayout.setHorizontalGroup(
            leftPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(stationPicLabel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(leftPanelLayout.createSequentialGroup()
                .addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, 217, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, Short.MAX_VALUE))
        );
        leftPanelLayout.setVerticalGroup(
            leftPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(leftPanelLayout.createSequentialGroup()
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 371, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(stationPicLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 220, javax.swing.GroupLayout.PREFERRED_SIZE))
        );

        jSplitPane1.setLeftComponent(leftPanel);

        // GridLayout(1, 0) with a single child makes that child fill the whole center area,
        // whether it is the banner or a settings panel.
        centerPanel.setLayout(new java.awt.GridLayout(1, 0));

        bannerJLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        bannerJLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resource/banner_radio_1.png"))); // NOI18N
        centerPanel.add(bannerJLabel);

        jSplitPane1.setRightComponent(centerPanel);

        // The toolbar is fixed in place; its height is also fixed at 59 px by the main layout
        // below.
        jToolBar1.setFloatable(false);
        jToolBar1.setMaximumSize(new java.awt.Dimension(317, 52));
        jToolBar1.setMinimumSize(new java.awt.Dimension(100, 52));
        jToolBar1.setPreferredSize(new java.awt.Dimension(200, 48));

        openJButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resource/openNormal.png"))); // NOI18N
        openJButton.setToolTipText(strings.getString("openFile"));
        openJButton.setBorderPainted(false);
        openJButton.setContentAreaFilled(false);
        openJButton.setFocusPainted(false);
        openJButton.setFocusable(false);
        openJButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        openJButton.setMaximumSize(new java.awt.Dimension(52, 52));
        openJButton.setMinimumSize(new java.awt.Dimension(52, 52));
        openJButton.setPreferredSize(new java.awt.Dimension(52, 52));
        openJButton.setPressedIcon(new javax.swing.ImageIcon(getClass().getResource("/resource/openPressed.png"))); // NOI18N
        openJButton.setRolloverIcon(new javax.swing.ImageIcon(getClass().getResource("/resource/openRollOver.png"))); // NOI18N
        openJButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        openJButton.addActionListener(formListener);
        jToolBar1.add(openJButton);

        saveJButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resource/saveNormal.png"))); // NOI18N
        saveJButton.setToolTipText(strings.getString("saveFile"));
        saveJButton.setBorderPainted(false);
        saveJButton.setContentAreaFilled(false);
        saveJButton.setFocusPainted(false);
        saveJButton.setFocusable(false);
        saveJButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        saveJButton.setMaximumSize(new java.awt.Dimension(52, 52));
        saveJButton.setMinimumSize(new java.awt.Dimension(52, 52));
        saveJButton.setPreferredSize(new java.awt.Dimension(52, 52));
        saveJButton.setPressedIcon(new javax.swing.ImageIcon(getClass().getResource("/resource/savePressed.png"))); // NOI18N
        saveJButton.setRolloverIcon(new javax.swing.ImageIcon(getClass().getResource("/resource/saveRollOver.png"))); // NOI18N
        saveJButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        saveJButton.addActionListener(formListener);
        jToolBar1.add(saveJButton);

        jToolBar1.add(filler1);

        fromRadioJButton.setForeground(new java.awt.Color(255, 255, 255));
        fromRadioJButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resource/fromRadioNormal.png"))); // NOI18N
        fromRadioJButton.setToolTipText(strings.getString("readRadio"));
        fromRadioJButton.setBorderPainted(false);
        fromRadioJButton.setContentAreaFilled(false);
        // Disabled until the protocol reports a ready radio through newConnectionState.
        fromRadioJButton.setEnabled(false);
        fromRadioJButton.setFocusPainted(false);
        fromRadioJButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        fromRadioJButton.setMaximumSize(new java.awt.Dimension(104, 52));
        fromRadioJButton.setMinimumSize(new java.awt.Dimension(104, 52));
        fromRadioJButton.setPreferredSize(new java.awt.Dimension(104, 52));
        fromRadioJButton.setPressedIcon(new javax.swing.ImageIcon(getClass().getResource("/resource/fromRadioPressed.png"))); // NOI18N
        fromRadioJButton.setRolloverIcon(new javax.swing.ImageIcon(getClass().getResource("/resource/fromRadioRollover.png"))); // NOI18N
        fromRadioJButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        fromRadioJButton.addActionListener(formListener);
        jToolBar1.add(fromRadioJButton);

        toRadioJButton.setForeground(new java.awt.Color(255, 255, 255));
        toRadioJButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resource/toRadioNormal.png"))); // NOI18N
        toRadioJButton.setToolTipText(strings.getString("writeRadio"));
        toRadioJButton.setBorderPainted(false);
        toRadioJButton.setContentAreaFilled(false);
        // Same start state as the read button; both are always switched together by
        // setReadWriteButtonsEnabled.
        toRadioJButton.setEnabled(false);
        toRadioJButton.setFocusPainted(false);
        toRadioJButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        toRadioJButton.setMaximumSize(new java.awt.Dimension(104, 52));
        toRadioJButton.setMinimumSize(new java.awt.Dimension(104, 52));
        toRadioJButton.setPreferredSize(new java.awt.Dimension(104, 52));
        toRadioJButton.setPressedIcon(new javax.swing.ImageIcon(getClass().getResource("/resource/toRadioPressed.png"))); // NOI18N
        toRadioJButton.setRolloverIcon(new javax.swing.ImageIcon(getClass().getResource("/resource/toRadioRollover.png"))); // NOI18N
        toRadioJButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        toRadioJButton.addActionListener(formListener);
        jToolBar1.add(toRadioJButton);

        jToolBar1.add(filler2);

        copyJButton.setForeground(new java.awt.Color(255, 255, 255));
        copyJButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resource/copyNormal.png"))); // NOI18N
        copyJButton.setToolTipText(strings.getString("copy"));
        copyJButton.setBorderPainted(false);
        copyJButton.setContentAreaFilled(false);
        copyJButton.setFocusPainted(false);
        copyJButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        copyJButton.setMaximumSize(new java.awt.Dimension(52, 52));
        copyJButton.setMinimumSize(new java.awt.Dimension(52, 52));
        copyJButton.setPreferredSize(new java.awt.Dimension(52, 52));
        copyJButton.setPressedIcon(new javax.swing.ImageIcon(getClass().getResource("/resource/copyPressed.png"))); // NOI18N
        copyJButton.setRolloverIcon(new javax.swing.ImageIcon(getClass().getResource("/resource/copyRollOver.png"))); // NOI18N
        copyJButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        copyJButton.addActionListener(formListener);
        jToolBar1.add(copyJButton);

        pasteJButton.setForeground(new java.awt.Color(255, 255, 255));
        pasteJButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resource/pasteNormal.png"))); // NOI18N
        pasteJButton.setToolTipText(strings.getString("insert"));
        pasteJButton.setBorderPainted(false);
        pasteJButton.setContentAreaFilled(false);
        pasteJButton.setFocusPainted(false);
        pasteJButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        pasteJButton.setMaximumSize(new java.awt.Dimension(52, 52));
        pasteJButton.setMinimumSize(new java.awt.Dimension(52, 52));
        pasteJButton.setPreferredSize(new java.awt.Dimension(52, 52));
        pasteJButton.setPressedIcon(new javax.swing.ImageIcon(getClass().getResource("/resource/pastePressed.png"))); // NOI18N
        pasteJButton.setRolloverIcon(new javax.swing.ImageIcon(getClass().getResource("/resource/pasteRollOver.png"))); // NOI18N
        pasteJButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        pasteJButton.addActionListener(formListener);
        jToolBar1.add(pasteJButton);

        jToolBar1.add(filler3);

        // "n/a" stays the only entry until the protocol's first non-empty port list arrives.
        selectedPortJComboBox.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "n/a" }));
        selectedPortJComboBox.setMaximumSize(new java.awt.Dimension(200, 27));
        // All three listener kinds go to FormListener; only the item events do any work, in
        // selectedPortJComboBoxItemStateChanged.
        selectedPortJComboBox.addItemListener(formListener);
        selectedPortJComboBox.addActionListener(formListener);
        selectedPortJComboBox.addPropertyChangeListener(formListener);
        jToolBar1.add(selectedPortJComboBox);

        stationNameJLabel.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 12));
        stationNameJLabel.setForeground(new java.awt.Color(255, 255, 255));
        // The blank text reserves width on the toolbar until newConnectionState writes the radio
        // name.
        stationNameJLabel.setText("                                 ");

        jToolBar1.add(stationNameJLabel);
        {

            javax.swing.GroupLayout mainPanelLayout = new javax.swing.GroupLayout(mainPanel);
            mainPanel.setLayout(mainPanelLayout);
            mainPanelLayout.setHorizontalGroup(
                mainPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(jToolBar1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jSplitPane1)
            );
            mainPanelLayout.setVerticalGroup(
                mainPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(mainPanelLayout.createSequentialGroup()
                    .addComponent(jToolBar1, javax.swing.GroupLayout.PREFERRED_SIZE, 59, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(jSplitPane1))
            );
        }

        menuBar.setName("menuBar"); // NOI18N

        fileMenu.setText(strings.getString("file"));
        fileMenu.setToolTipText(strings.getString("chooseRadio"));
        fileMenu.setName("fileMenu"); // NOI18N

        newJMenu.setText(strings.getString("radio"));
        fileMenu.add(newJMenu);

        // Ctrl+O and Ctrl+S use the same handlers as the open and save toolbar buttons.
        openJMenuItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_O, java.awt.event.InputEvent.CTRL_MASK));
        openJMenuItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resource/openNormal.png"))); // NOI18N
        openJMenuItem.setText(strings.getString("open"));
        openJMenuItem.addActionListener(formListener);
        fileMenu.add(openJMenuItem);

        saveJMenuItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_S, java.awt.event.InputEvent.CTRL_MASK));
        saveJMenuItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resource/saveNormal.png"))); // NOI18N
        saveJMenuItem.setText(strings.getString("save"));
        saveJMenuItem.addActionListener(formListener);
        fileMenu.add(saveJMenuItem);

        // Ctrl+Alt+S always asks for a path, unlike Ctrl+S.
        saveAsJMenuItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_S, java.awt.event.InputEvent.CTRL_MASK | java.awt.event.InputEvent.ALT_MASK));
        saveAsJMenuItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resource/saveasNormal.png"))); // NOI18N
        saveAsJMenuItem.setText(strings.getString("saveAs"));
        saveAsJMenuItem.addActionListener(formListener);
        fileMenu.add(saveAsJMenuItem);

        exitJMenuItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_Q, java.awt.event.InputEvent.CTRL_MASK));
        exitJMenuItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resource/ExitIcon.png"))); // NOI18N
        exitJMenuItem.setText(strings.getString("exit"));
        exitJMenuItem.addActionListener(formListener);
        fileMenu.add(exitJMenuItem);

        menuBar.add(fileMenu);

        helpMenu.setText(strings.getString("help"));
        helpMenu.setName("helpMenu"); // NOI18N

        aboutJMenuItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resource/AboutIcon.png"))); // NOI18N
        aboutJMenuItem.setText(strings.getString("about"));
        aboutJMenuItem.addActionListener(formListener);
        helpMenu.add(aboutJMenuItem);

        menuBar.add(helpMenu);

        // Hands the finished panel and menu bar to FrameView, which places them in the application
        // frame.
        setComponent(mainPanel);
        setMenuBar(menuBar);
    }// </editor-fold>//GEN-END:initComponents
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JPanel centerPanel;
    private javax.swing.Box.Filler filler1;
    private javax.swing.Box.Filler filler2;
    private javax.swing.Box.Filler filler3;
    private javax.swing.JButton fromRadioJButton;
    private javax.swing.JButton pasteJButton;
    private javax.swing.JButton copyJButton;
    private javax.swing.JLabel bannerJLabel;
    private javax.swing.JMenuItem saveJMenuItem;
    private javax.swing.JMenuItem openJMenuItem;
    private javax.swing.JMenuItem saveAsJMenuItem;
    private javax.swing.JMenuItem aboutJMenuItem;
    private javax.swing.JMenuItem exitJMenuItem;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JSplitPane jSplitPane1;
    private javax.swing.JToolBar jToolBar1;
    /**
     * Holds the settings tree; its model is replaced whole on each rebuild.
     */
    private javax.swing.JTree jTree1;
    private javax.swing.JPanel leftPanel;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JMenuBar menuBar;
    private javax.swing.JMenu newJMenu;
    private javax.swing.JButton openJButton;
    private javax.swing.JButton saveJButton;
    /**
     * Raw type, so selected items are cast to String where they are read.
     */
    private javax.swing.JComboBox selectedPortJComboBox;
    private javax.swing.JLabel stationNameJLabel;
    private javax.swing.JLabel stationPicLabel;
    private javax.swing.JButton toRadioJButton;
    /**
     * Set only by showAboutBox and then reused; the About menu item creates its own dialog
     * instead.
     */
    private javax.swing.JDialog aboutBox;
    // End of variables declaration//GEN-END:variables
    private String lastSavePath = null;
    
    /**
     * Writes the shared parameter set as XML, adding ".radio" unless the path already ends in
     * ".radio" or ".RADIO". Example: "conf" becomes "conf.radio", and "conf.Radio" becomes
     * "conf.Radio.radio", because only those two spellings are checked.
     */
    private void saveToFile(String path) throws IOException {
        ParametersWriter w = new XmlParametersWriter();
        if (! (path.endsWith(".radio") | path.endsWith(".RADIO")) ) path += ".radio";
        w.write(path, ParametersHashSet.getInstance());
    }
    
    /**
     * Opens a save dialog that lists only .radio files and folders, with the accept-all filter
     * turned off. It returns the chosen path as typed, possibly without an extension, or null when
     * the dialog is not approved.
     */
    private String getSavePath(){
        JFileChooser chooser = new JFileChooser();
        chooser.setMultiSelectionEnabled(false);
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setFileFilter(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    String name = file.getName();
                    return  ( name.endsWith(".radio")
                            | name.endsWith(".RADIO") 
                            | file.isDirectory() ); 
                }
                
                @Override
                public String getDescription() {return strings.getString("configFile"); }
            });
        chooser.setAcceptAllFileFilterUsed(false);
        int returnVal = chooser.showSaveDialog(getFrame());
        if(returnVal == JFileChooser.APPROVE_OPTION) {
            return chooser.getSelectedFile().getPath();
        }
        return null; //FIXME возможно не лучшее решение выходить из метода вот так (return null)
    }
    
    /**
     * The first save asks for a path; later saves reuse lastSavePath without asking. If writing
     * throws IOException, the path is cleared and the loop asks again, until a write succeeds or
     * the user cancels; the error message itself is not shown. Example: choosing "a" writes
     * a.radio, and lastSavePath stays "a", so the next save writes a.radio again.
     */
    private void saveJButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_saveJButtonActionPerformed
        do {
            if (lastSavePath == null) {
                lastSavePath = getSavePath();
                if (lastSavePath == null) return;
            }
            try {
                saveToFile(lastSavePath);
            } catch (IOException ex) {lastSavePath = null;}
        } while (lastSavePath == null);
    }//GEN-LAST:event_saveJButtonActionPerformed

    /**
     * Reads the chosen file into the shared parameter set; a read error is shown.
     */
    private void openJButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_openJButtonActionPerformed
        // Same file filter as getSavePath: .radio or .RADIO files and folders only.
        JFileChooser chooser = new JFileChooser();
        chooser.setMultiSelectionEnabled(false);
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setFileFilter(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    String name = file.getName();
                    return  ( name.endsWith(".radio") 
                            | name.endsWith(".RADIO") 
                            | file.isDirectory() ); 
                }
                
                @Override
                public String getDescription() {return strings.getString("configFile"); }
            });
        chooser.setAcceptAllFileFilterUsed(false);
        int returnVal = chooser.showOpenDialog(getFrame());
        // Any result other than approval, such as cancel or a dialog error, leaves the shared set
        // untouched.
        if(returnVal == JFileChooser.APPROVE_OPTION) {
            try{
                ParametersReader r = new XmlParametersReader();
                // The file's values are read into the same shared set that saves and radio
                // transfers use.
                r.read(chooser.getSelectedFile().getPath(),
                                 ParametersHashSet.getInstance());
            } catch (IOException ex){
                // The dialog shows the IOException's own message under the localized "readErr"
                // title.
                JOptionPane.showMessageDialog(getFrame(), ex.getMessage(),
                        strings.getString("readErr"), JOptionPane.ERROR_MESSAGE);
            }
        }
    }//GEN-LAST:event_openJButtonActionPerformed

    /**
     * Copy and paste both go through the ClipBoard singleton; this view keeps no clipboard state
     * of its own.
     */
    private void copyJButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_copyJButtonActionPerformed
        ClipBoard.getInstance().doCopy();
    }//GEN-LAST:event_copyJButtonActionPerformed

    private void pasteJButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_pasteJButtonActionPerformed
        ClipBoard.getInstance().doPaste();
    }//GEN-LAST:event_pasteJButtonActionPerformed

    /**
     * The menu item and the toolbar button share one handler, so they behave the same.
     */
    private void openJMenuItemActionPerformed(ActionEvent evt) {//GEN-FIRST:event_openJMenuItemActionPerformed
        openJButtonActionPerformed(evt);
    }//GEN-LAST:event_openJMenuItemActionPerformed

    /**
     * Same save logic as the toolbar button, including reuse of lastSavePath.
     */
    private void saveJMenuItemActionPerformed(ActionEvent evt) {//GEN-FIRST:event_saveJMenuItemActionPerformed
        saveJButtonActionPerformed(evt);
    }//GEN-LAST:event_saveJMenuItemActionPerformed

    /**
     * Always asks for a path, and the chosen path replaces lastSavePath, so later plain saves
     * write there. Cancelling leaves lastSavePath null, so the next plain save asks for a path
     * again. A failed write clears the path and the dialog opens again.
     */
    private void saveAsJMenuItemActionPerformed(ActionEvent evt) {//GEN-FIRST:event_saveAsJMenuItemActionPerformed
        do {
            lastSavePath = getSavePath();
            if (lastSavePath == null) return;
            try {
                saveToFile(lastSavePath);
            } catch (IOException ex) {lastSavePath = null;}
        } while (lastSavePath == null);
    }//GEN-LAST:event_saveAsJMenuItemActionPerformed
    
    /**
     * Posts the change to the event thread, so worker threads and protocol callbacks may call
     * this. Both buttons always get the same state.
     */
    private void setReadWriteButtonsEnabled(boolean state){
        SwingUtilities.invokeLater(() -> {
            toRadioJButton.setEnabled(state);
            fromRadioJButton.setEnabled(state);
        });
    }
    
    /**
     * Reads the radio into the shared parameter set on a pool thread while a modal progress dialog
     * is shown. When there is no reader for the configured name, an error is shown and busy is
     * cleared. A failing read is tried up to five times: retries counts 4, 3, 2, 1, 0, and only
     * the fifth failure shows the error dialog. On success or after that last failure, busy is
     * cleared, the buttons follow the protocol's readiness again, and the dialog is disposed.
     */
    private void fromRadioJButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_fromRadioJButtonActionPerformed
        // This runs on the event thread and sets busy before the worker starts, so a second click
        // made before the worker runs is ignored.
        if (busy) return;
        busy = true;
        ProgressDialog readProgressDialog = new ProgressDialog(getFrame(), true);
        StationConfiguration sc = exProtocol.getStationConfiguration();
        // The reader is chosen by the name from the current configuration, or the default name
        // when the key is missing or ambiguous.
        ParametersReader r = exProtocol.getParametersReader(getReaderWriterName(sc));
        if (r == null) {
            SwingUtilities.invokeLater(() -> {
                JOptionPane.showMessageDialog(getFrame(),
                    strings.getString("configErr"),
                    strings.getString("readErr"),
                JOptionPane.ERROR_MESSAGE);        
            });
            busy = false;
            return;
        }
        // Kept in the field so the worker can dispose this dialog when the transfer ends.
        progressDialog = readProgressDialog;
        progressDialog.setLocationRelativeTo(mainPanel);
        // The reader reports its progress to the dialog while it runs.
        r.setProgressController(readProgressDialog);
        
        // The progress dialog is modal: setVisible(true) runs a nested event loop on the event
        // thread until the dialog is disposed, so the read loop does not wait on it. The dispose
        // below is posted after this show, so a transfer that ends first still closes the dialog.
        SwingUtilities.invokeLater(() -> readProgressDialog.setVisible(true));
        
        // The worker owns the transfer from here; only the final cleanup touches busy and the
        // dialog.
        ThreadPool.execute(() -> {
            int retries = 4;
            busy = true;
            // busy is true at this point, so this always disables both buttons for the length of
            // the transfer.
            setReadWriteButtonsEnabled(exProtocol.isReady() && !this.busy);
            while (true){
                try {
                    // "AUTO" is passed to the protocol's reader in place of a file path.
                    r.read("AUTO", ParametersHashSet.getInstance());
                } catch (IOException ex) {
                    // Only when no retries are left does the error reach the user; earlier
                    // failures retry without any message.
                    if (retries == 0)
                        SwingUtilities.invokeLater(() -> {
                        JOptionPane.showMessageDialog(getFrame(),
                            ex.getMessage(),
                            "Ошибка чтения!",
                        JOptionPane.ERROR_MESSAGE);        
                    });
                    // Decrementing and continuing repeats the read; with retries at 0 the code
                    // falls through to the cleanup below.
                    if (retries != 0) {
                        retries--;
                        continue;
                    }
                }
                busy = false;
                setReadWriteButtonsEnabled(exProtocol.isReady() && !this.busy);
                // The dispose is posted to the event thread, and the field is cleared here on the
                // worker thread.
                if (progressDialog != null) {
                    SwingUtilities.invokeLater(progressDialog::dispose);
                    progressDialog = null;
                }
                return;
            }
        });
    }//GEN-LAST:event_fromRadioJButtonActionPerformed

    /**
     * Writes the shared parameter set to the radio, with the same flow as the read: a modal
     * progress dialog, a pool worker, up to five attempts with an error only after the last, then
     * cleanup of busy, the buttons and the dialog.
     */
    private void toRadioJButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_toRadioJButtonActionPerformed
        if (busy) return;
        // Set on the event thread before the worker starts, so repeated clicks return at the check
        // above.
        busy = true;
        ProgressDialog writeProgressDialog = new ProgressDialog(getFrame(), true);
        StationConfiguration sc = exProtocol.getStationConfiguration();
        // The writer is selected by the same configured name as the reader.
        ParametersWriter w = exProtocol.getParametersWriter(getReaderWriterName(sc));
        progressDialog = writeProgressDialog;
        progressDialog.setLocationRelativeTo(mainPanel);
        w.setProgressController(writeProgressDialog);
        
        SwingUtilities.invokeLater(() -> writeProgressDialog.setVisible(true));
        
        ThreadPool.execute(() -> {
            int retries = 4;
            // busy was set before this worker was scheduled, so this disables both buttons during
            // the write.
            setReadWriteButtonsEnabled(exProtocol.isReady() && !this.busy);
            while (true){
                try {
                    // As with the read, "AUTO" is what the protocol's writer receives in place of
                    // a file path.
                    w.write("AUTO", ParametersHashSet.getInstance());
                } catch (IOException ex) {
                    // The error dialog appears only after the fifth failed attempt.
                    if (retries == 0)
                    SwingUtilities.invokeLater(() -> {
                        JOptionPane.showMessageDialog(getFrame(),
                            ex.getMessage(),
                            "Ошибка записи!",
                        JOptionPane.ERROR_MESSAGE);        
                    });
                    if (retries != 0) {
                        retries--;
                        continue;
                    }
                }
                busy = false;
                setReadWriteButtonsEnabled(exProtocol.isReady() && !this.busy);
                // Same cleanup as the read: dispose is posted to the event thread, then the field
                // is cleared.
                if (progressDialog != null) {
                    SwingUtilities.invokeLater(progressDialog::dispose);
                    progressDialog = null;
                }
                return;
            }
        });
    }//GEN-LAST:event_toRadioJButtonActionPerformed

    /**
     * Leaves through the application framework's exit path, not System.exit.
     */
    private void exitJMenuItemActionPerformed(ActionEvent evt) {//GEN-FIRST:event_exitJMenuItemActionPerformed
        getApplication().exit();
    }//GEN-LAST:event_exitJMenuItemActionPerformed

    /**
     * Makes a new about dialog on each use and disposes it on close, independent of the cached one
     * in showAboutBox.
     */
    private void aboutJMenuItemActionPerformed(ActionEvent evt) {//GEN-FIRST:event_aboutJMenuItemActionPerformed
        JDialog about = new CallaNexAboutBox(getFrame());
        about.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        about.setLocationRelativeTo(getComponent());
        about.setVisible(true);
    }//GEN-LAST:event_aboutJMenuItemActionPerformed

    private void selectedPortJComboBoxPropertyChange(PropertyChangeEvent evt) {
    }
    
    /**
     * A change of selection fires two item events, DESELECTED for the old port and SELECTED for
     * the new one. Skipping the first means each change sets the port once. Example: COM1 to COM4
     * passes only the SELECTED event for COM4.
     */
    private void selectedPortJComboBoxItemStateChanged(java.awt.event.ItemEvent evt) {
       if (evt.paramString().contains("DESELECTED")) return;
       // Runs on a pool thread so switching the port does not block the event thread.
       ThreadPool.execute(() -> {
            exProtocol.setExchangePort((String)selectedPortJComboBox.getSelectedItem());
        });
    }
    
    private void selectedPortJComboBoxActionPerformed(java.awt.event.ActionEvent evt) {
    }
    // <editor-fold defaultstate="collapsed" desc="EventHandler-Implementations">
    private class FormListener implements java.awt.event.ActionListener, java.awt.event.ItemListener, java.beans.PropertyChangeListener {
        /**
         * Created once in initComponents and registered on every control there.
         */
        FormListener() {}
        /**
         * Dispatches by reference equality of the event source; a source that matches no field is
         * ignored.
         */
        public void actionPerformed(java.awt.event.ActionEvent evt) {
            if (evt.getSource() == openJButton) {
                CallaNexView.this.openJButtonActionPerformed(evt);
            }
            else if (evt.getSource() == saveJButton) {
                CallaNexView.this.saveJButtonActionPerformed(evt);
            }
            else if (evt.getSource() == fromRadioJButton) {
                CallaNexView.this.fromRadioJButtonActionPerformed(evt);
            }
            else if (evt.getSource() == toRadioJButton) {
                CallaNexView.this.toRadioJButtonActionPerformed(evt);
            }
            else if (evt.getSource() == copyJButton) {
                CallaNexView.this.copyJButtonActionPerformed(evt);
            }
            else if (evt.getSource() == pasteJButton) {
                CallaNexView.this.pasteJButtonActionPerformed(evt);
            }
            else if (evt.getSource() == selectedPortJComboBox) {
                CallaNexView.this.selectedPortJComboBoxActionPerformed(evt);
            }
            else if (evt.getSource() == openJMenuItem) {
                CallaNexView.this.openJMenuItemActionPerformed(evt);
            }
            else if (evt.getSource() == saveJMenuItem) {
                CallaNexView.this.saveJMenuItemActionPerformed(evt);
            }
            else if (evt.getSource() == saveAsJMenuItem) {
                CallaNexView.this.saveAsJMenuItemActionPerformed(evt);
            }
            else if (evt.getSource() == exitJMenuItem) {
                CallaNexView.this.exitJMenuItemActionPerformed(evt);
            }
            else if (evt.getSource() == aboutJMenuItem) {
                CallaNexView.this.aboutJMenuItemActionPerformed(evt);
            }
        }

        /**
         * Only the port combo box registers for item events.
         */
        public void itemStateChanged(java.awt.event.ItemEvent evt) {
            if (evt.getSource() == selectedPortJComboBox) {
                CallaNexView.this.selectedPortJComboBoxItemStateChanged(evt);
            }
        }

        /**
         * Property changes of the combo box go to a handler whose body is empty.
         */
        public void propertyChange(java.beans.PropertyChangeEvent evt) {
            if (evt.getSource() == selectedPortJComboBox) {
                CallaNexView.this.selectedPortJComboBoxPropertyChange(evt);
            }
        }
    }// </editor-fold>


    /**
     * A single item shared by all radio configurations; init_additional_panels reattaches its
     * listener and its place in the File menu. Field initializers run before the constructor body,
     * so it exists before any tree is built.
     */
    private JMenuItem additionalSettingsMenuItem = new javax.swing.JMenuItem();
}
