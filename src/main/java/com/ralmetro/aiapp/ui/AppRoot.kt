/*
 * AppRoot collects the view model's state flows and draws them inside a scaffold that sits over a
 * living background. It also keeps the selected tab and a set of dialog flags as local Compose
 * state. Data flows one way: view model flows feed the tab screens, and user actions go back
 * through view model methods. Dialogs are chained by clearing one flag and setting the next, for
 * example Settings, then Data, then restore confirmation, then the file picker. Exports and
 * restore use document launchers that hand the chosen Uri to the view model, and messages from the
 * view model appear as snackbars.
 */
package com.ralmetro.aiapp.ui

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ralmetro.aiapp.AttendanceViewModel
import kotlinx.coroutines.launch

/** A bottom-navigation entry. */
private data class Tab(val label: String, val icon: ImageVector)

/**
 * Root scaffold: top bar, animated tab body on a living background,
 * bottom navigation, the Add FAB, and the app's dialogs.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AppRoot(vm: AttendanceViewModel = viewModel()) {
    /**
     * Each flow is collected with collectAsStateWithLifecycle, so collection stops while the
     * lifecycle is below STARTED and any state change recomposes the whole root.
     */
    val subjects by vm.subjects.collectAsStateWithLifecycle()
    val settings by vm.settings.collectAsStateWithLifecycle()
    val today by vm.today.collectAsStateWithLifecycle()
    val timetable by vm.timetable.collectAsStateWithLifecycle()
    val closures by vm.closures.collectAsStateWithLifecycle()
    val ready by vm.ready.collectAsStateWithLifecycle()

    /**
     * Only the tab index uses rememberSaveable, so it survives activity recreation. The dialog
     * flags use remember and come back closed after a configuration change.
     */
    var tab by rememberSaveable { mutableIntStateOf(0) }
    var showProfile by remember { mutableStateOf(false) }
    var showSettings by remember { mutableStateOf(false) }
    var showData by remember { mutableStateOf(false) }
    var showAddSubject by remember { mutableStateOf(false) }
    var showAddSeveral by remember { mutableStateOf(false) }
    var confirmWipe by remember { mutableStateOf(false) }
    var confirmRestore by remember { mutableStateOf(false) }
    /**
     * This one host state is shared by the message collector below and the Scaffold's snackbarHost
     * slot.
     */
    val snackbar = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()

    /**
     * showSnackbar suspends until the snackbar is dismissed, so each message is launched in its
     * own coroutine to keep collection going. SnackbarHostState then shows concurrent requests one
     * after another.
     */
    LaunchedEffect(Unit) { vm.messages.collect { scope.launch { snackbar.showSnackbar(it) } } }
    // Refresh the current day whenever the app resumes.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { vm.refreshToday() }

    /**
     * The text form of today becomes the suffix of every suggested export file name, so names
     * follow the day refreshed on resume.
     */
    val stamp = today.toString()

    /**
     * CreateDocument passes null when the user cancels the picker, so each export runs only once a
     * destination Uri has been chosen.
     */
    val csv = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("text/csv")) {
        if (it != null) vm.exportCsv(it)
    }
    val pdf = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/pdf")) {
        if (it != null) vm.exportPdf(it)
    }
    val backup = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/json")) {
        if (it != null) vm.exportBackup(it)
    }
    /**
     * OpenDocument takes an array of MIME types when launched (see the restore confirmation); a
     * null result again means the user cancelled.
     */
    val restore = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) {
        if (it != null) vm.restoreBackup(it)
    }

    /**
     * The list order defines the tab index, and the page mapping inside AnimatedContent must
     * follow the same order.
     */
    val tabs = listOf(
        Tab("Mark", Icons.Filled.CheckCircle),
        Tab("History", Icons.AutoMirrored.Filled.List),
        Tab("Timetable", Icons.Filled.DateRange),
        Tab("Overview", Icons.Filled.Star),
    )

    /**
     * The Box stacks the background under the Scaffold. The Scaffold and TopAppBar containers are
     * transparent, so the background shows through everywhere except the bottom bar.
     */
    Box(Modifier.fillMaxSize()) {
        LivingBackground()

        Scaffold(
            topBar = {
                TopAppBar(
                    title = { },
                    actions = {
                        IconButton({ showProfile = true }) { Icon(Icons.Filled.AccountCircle, "Profile") }
                        IconButton({ showSettings = true }) { Icon(Icons.Filled.Settings, "Settings") }
                    },
                    colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent),
                )
            },
            bottomBar = {
                NavigationBar(containerColor = surface1) {
                    // An item is selected when its index equals tab, and tapping it sets tab to
                    // that index.
                    tabs.forEachIndexed { i, t ->
                        NavigationBarItem(
                            selected = tab == i,
                            onClick = { tab = i },
                            icon = { Icon(t.icon, null) },
                            label = { Text(t.label) },
                        )
                    }
                }
            },
            snackbarHost = { SnackbarHost(snackbar) { Snackbar(it) } },
            floatingActionButton = {
                if (tab == 0 && subjects.isNotEmpty()) {
                    // The FAB appears only on the Mark tab (index 0) and only once subjects exist.
                    // With no subjects, the first-run screen offers its own way to start.
                    ExtendedFloatingActionButton(
                        onClick = { showAddSubject = true },
                        icon = { Icon(Icons.Filled.Add, null) },
                        text = { Text("Add") },
                        containerColor = accent,
                        contentColor = MaterialTheme.colorScheme.onPrimary,
                    )
                }
            },
            containerColor = Color.Transparent,
        ) { padding ->
            val reduce = rememberReduceMotion()
            // The page content is centred and capped at 640dp wide, so it does not stretch across
            // large screens.
            Box(Modifier.padding(padding).fillMaxSize(), contentAlignment = Alignment.TopCenter) {
                // Changes to tab drive the animation. With reduced motion there is no transition;
                // otherwise the new page fades in over 220 ms while the old one fades out over 180
                // ms.
                AnimatedContent(
                    targetState = tab,
                    modifier = Modifier.widthIn(max = 640.dp).fillMaxSize(),
                    transitionSpec = {
                        if (reduce) EnterTransition.None togetherWith ExitTransition.None
                        else fadeIn(tween(220)) togetherWith fadeOut(tween(180))
                    },
                    label = "tab",
                ) { page ->
                    when {
                        // Nothing is drawn until ready is true, so a subject list that is still
                        // empty during loading is not shown as the first-run screen.
                        !ready -> Unit
                        // With no subjects, every tab shows the first-run screen whatever page is
                        // selected.
                        subjects.isEmpty() -> FirstRunScreen(
                            onStart = { showAddSubject = true },
                            onLoadDemo = LoadDemoDataAction(vm),
                        )
                        else -> when (page) {
                            // Index 3, and any other value outside 0 to 2, falls through to
                            // OverviewScreen.
                            0 -> MarkScreen(subjects, settings, today, vm)
                            1 -> HistoryScreen(subjects, today, settings.target, vm)
                            2 -> TimetableScreen(subjects, timetable, closures, today, vm)
                            else -> OverviewScreen(subjects, settings, today, timetable, closures)
                        }
                    }
                }
            }
        }
    }

    // ---- Dialogs (kept outside the scaffold's content tree) ----
    if (showAddSubject) {
        // onAddSeveral clears this dialog's flag before setting the multiple-subjects flag, so the
        // two dialogs never show together.
        AddSubjectDialog(
            onDismiss = { showAddSubject = false },
            onConfirm = { vm.addSubject(it); showAddSubject = false },
            onAddSeveral = { showAddSubject = false; showAddSeveral = true },
        )
    }
    /**
     * This dialog is reachable only from AddSubjectDialog's onAddSeveral.
     */
    if (showAddSeveral) {
        AddMultipleSubjectsDialog(
            onDismiss = { showAddSeveral = false },
            onConfirm = { vm.addSubjects(it); showAddSeveral = false },
        )
    }
    /**
     * ProfileDialog gets the current name and roll as initial values.
     */
    if (showProfile) {
        // The trailing lambda is the confirm callback. updateSettings receives a transform of the
        // current settings, and only name and roll are replaced here.
        ProfileDialog(settings.name, settings.roll, { showProfile = false }) { name, roll ->
            vm.updateSettings { it.copy(name = name, roll = roll) }
            showProfile = false
        }
    }
    if (showSettings) {
        SettingsDialog(
            settings, { showSettings = false },
            onSave = { target, alerts, hour ->
                vm.updateSettings {
                    // The copy changes only target and the two reminder fields; every other
                    // settings field keeps its current value.
                    it.copy(target = target, reminderOn = alerts, reminderHour = hour)
                }
                showSettings = false
            },
            onShowData = { showSettings = false; showData = true },
            onLoadDemo = { vm.loadDemoData(); showSettings = false },
            onWipe = { showSettings = false; confirmWipe = true },
        )
    }
    /**
     * The Data dialog opens only from Settings. Each action closes it before launching a picker,
     * suggesting names such as attendance_ followed by the stamp and .csv.
     */
    if (showData) {
        DataDialog(
            onDismiss = { showData = false },
            onExportCsv = { showData = false; csv.launch("attendance_$stamp.csv") },
            onExportPdf = { showData = false; pdf.launch("attendance_report_$stamp.pdf") },
            onBackup = { showData = false; backup.launch("attendance_backup_$stamp.json") },
            onRestore = { showData = false; confirmRestore = true },
        )
    }
    /**
     * The wipe confirmation can be reached only through the Settings dialog's onWipe.
     */
    if (confirmWipe) {
        ConfirmDialog(
            "Delete all data?",
            "Every subject, record, timetable entry and holiday will be permanently deleted. Save a backup first if you may need it.",
            "Delete everything",
            onConfirm = { vm.deleteEverything(); confirmWipe = false },
            onDismiss = { confirmWipe = false },
        )
    }
    /**
     * The flag is cleared before the picker launches, so the dialog is gone when the picker
     * returns. The picker accepts application/json and text/plain and falls back to any type, so a
     * backup saved with another MIME type can still be chosen.
     */
    if (confirmRestore) {
        ConfirmDialog(
            "Restore from backup?",
            "This replaces ALL current data with the contents of the backup file.",
            "Choose file",
            onConfirm = {
                confirmRestore = false
                restore.launch(arrayOf("application/json", "text/plain", "*/*"))
            },
            onDismiss = { confirmRestore = false },
        )
    }
}
