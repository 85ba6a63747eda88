/*
 * Lets the user measure the straight-line distance between two points placed on detected AR
 * planes, and returns it to the caller as an activity result. Tapping add hit-tests the screen
 * position of the sight image, and the first hit on a plane inside its polygon either anchors the
 * first point or places or moves the second one. Placing the second point also redraws the
 * connecting cylinder. While a second point exists, the scene's per-frame listener recomputes the
 * distance from the anchor poses and shows it in metres on a label kept at the segment midpoint.
 * Done returns that value in centimetres, and remove undoes the second point before the first.
 */
package se.lanteno.dynapp.component.measure

import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.google.ar.core.HitResult
import com.google.ar.core.Plane
import com.google.ar.sceneform.AnchorNode
import com.google.ar.sceneform.ArSceneView
import com.google.ar.sceneform.Node
import com.google.ar.sceneform.math.Quaternion
import com.google.ar.sceneform.math.Vector3
import com.google.ar.sceneform.rendering.Color as ArColor
import com.google.ar.sceneform.rendering.Material
import com.google.ar.sceneform.rendering.MaterialFactory
import com.google.ar.sceneform.rendering.Renderable
import com.google.ar.sceneform.rendering.ShapeFactory
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import se.lanteno.dynapp.Localization
import se.lanteno.dynapp.R
import kotlin.math.sqrt

class ARMeasureActivity : AppCompatActivity() {

    lateinit var arFragment: ARMeasureFragment
    /**
     * Set only when the red material future completes, so a point added before then gets a ball
     * node with a null renderable.
     */
    private var hitRenderable: Renderable? = null
    private var firstPoint: AnchorNode? = null
    var secondPoint: AnchorNode? = null
        private set
    lateinit var lengthText: TextView
    /**
     * Last distance in metres written by updateLengthLabel; done reads it.
     */
    var measuredLength: Double? = null
        private set
    private var lineNode: Node? = null
    private var lineMaterial: Material? = null
    lateinit var doneButton: Button
    lateinit var removeButton: Button
    lateinit var sight: ImageView
    lateinit var helpTextView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setContentView(R.layout.activity_armeasure)
        arFragment = supportFragmentManager.findFragmentById(R.id.arFragment)
                as ARMeasureFragment
        setupViews()
        sight = findViewById(R.id.sight)
        val sceneView = arFragment.arSceneView

        // One red material serves both the 7 mm sphere marking each point and the line cylinder.
        MaterialFactory.makeOpaqueWithColor(this, ArColor(Color.RED))
            .thenAccept {
                setHitRenderable(
                    ShapeFactory.makeSphere(
                        0.007f,
                        Vector3(0f, 0f, 0f), it
                    )
                )
                setLineMaterial(it)
            }

        sceneView.setCameraStreamRenderPriority(Renderable.RENDER_PRIORITY_FIRST)

        // Runs every frame, and is gated on the second point because updateLengthLabel
        // dereferences both points with !!.
        sceneView.scene.addOnUpdateListener {
            if (secondPoint != null) {
                updateLengthLabel(sceneView)
            }
        }
    }

    /**
     * Undoes the most recently placed point: the second point together with its line, or else the
     * first point.
     */
    private fun onRemoveClicked() {
        val secondNode = secondPoint;
        if (secondNode != null) {
            secondNode.anchor?.detach()
            secondNode.setParent(null)
            secondPoint = null
            // Non-null here because setSecondAnchor always calls updateLine, which creates
            // lineNode, after creating the second point.
            lineNode!!.setParent(null)
            lineNode = null
            lengthText.visibility = View.GONE
        } else {
            val firstNode = firstPoint;
            if (firstNode != null) {
                firstNode.anchor?.detach()
                firstNode.setParent(null)
                firstPoint = null
                lineNode = null
            }
        }
    }

    /**
     * Remove is enabled while any point exists; done is enabled only once a second point exists.
     */
    private fun updateButtons() {
        if (firstPoint == null && secondPoint == null) {
            removeButton.isEnabled = false
            removeButton.setTextColor(Color.LTGRAY)
        } else {
            removeButton.isEnabled = true
            removeButton.setTextColor(Color.BLACK)
        }
        if (secondPoint != null) {
            doneButton.isEnabled = true
            doneButton.setTextColor(Color.BLACK)
        } else {
            doneButton.isEnabled = false
            doneButton.setTextColor(Color.LTGRAY)
        }
    }

    /**
     * Rebuilds the cylinder each call with a length equal to the point distance. For example, from
     * (0,0,0) to (0,0,0.3) gives length 0.3 and centre (0,0,0.15). The node is a child of the
     * first point.
     */
    private fun updateLine() {
        val from = firstPoint!!.worldPosition
        val to = secondPoint!!.worldPosition
        val difference = Vector3.subtract(from, to)
        if (lineNode == null) {
            lineNode = Node()
            firstPoint!!.addChild(lineNode!!)
        }
        lineNode!!.renderable = ShapeFactory.makeCylinder(
            0.002f,
            difference.length(),
            Vector3(0.0f, 0.0f, 0.0f), lineMaterial
        )
        // The cylinder is built around its own origin, so putting the node at the midpoint makes
        // the ends meet both points.
        lineNode!!.worldPosition = Vector3.add(from, to)
            .scaled(.5f)
        val direction = difference.normalized()
        // Turns the cylinder's local up axis onto the segment direction. The direction points from
        // the second point to the first, which does not matter for a symmetric cylinder.
        val rotationFromAToB = Quaternion.lookRotation(Vector3.up(), direction)
        lineNode!!.worldRotation = rotationFromAToB
    }

    private fun updateLengthLabel(sceneView: ArSceneView) {
        val distance = measureDistance()
        measuredLength = distance
        // Formatted with the default locale, so the decimal separator may be a comma.
        lengthText.text = String.format("%.2f m", distance)

        val middlePoint =
            Vector3.add(firstPoint!!.worldPosition, secondPoint!!.worldPosition)
                .scaled(0.5f)

        val screenPoint = sceneView.scene.camera.worldToScreenPoint(middlePoint)
        // Subtracting the pivot, which defaults to the view centre, centres the label on the
        // projected midpoint.
        lengthText.x = screenPoint.x - lengthText.pivotX
        lengthText.y = screenPoint.y - lengthText.pivotY
    }

    /**
     * Euclidean distance between the two anchor poses in ARCore world units (metres). For example,
     * dx=0.3, dy=0.4, dz=0 gives 0.5.
     */
    private fun measureDistance(): Double {
        val startPose = firstPoint!!.anchor!!.pose
        val endPose = secondPoint!!.anchor!!.pose
        val dx = startPose.tx() - endPose.tx()
        val dy = startPose.ty() - endPose.ty()
        val dz = startPose.tz() - endPose.tz()
        return sqrt((dx * dx + dy * dy + dz * dz).toDouble())
    }

    private fun setupViews() {
        val cancelButton = findViewById<Button>(R.id.cancel);
        cancelButton.setOnClickListener { finish() }
        cancelButton.text = Localization.getInstance().getString("dynapp.default.button.cancel")
        cancelButton.setBackgroundColor(Color.WHITE)
        cancelButton.setTextColor(Color.BLACK)

        removeButton = findViewById(R.id.remove);
        removeButton.setOnClickListener {
            onRemoveClicked()
            updateButtons()
        }
        removeButton.text = Localization.getInstance().getString("dynapp.default.button.delete");
        removeButton.setBackgroundColor(Color.WHITE)

        doneButton = findViewById<Button>(R.id.done);
        doneButton.setOnClickListener {
            // With no measured length, finish runs without setResult, so the caller gets the
            // default RESULT_CANCELED. A length of 0.5 m is returned as 50.0.
            measuredLength?.let { length ->
                val data = Intent()
                // metres to centimetres
                data.putExtra("DynappAR.measure.length", length * 100.0)
                setResult(RESULT_OK, data)
            }
            finish()
        }
        doneButton.text = Localization.getInstance().getString("dynapp.default.button.title.done");
        doneButton.setBackgroundColor(Color.WHITE)

        val addButton = findViewById<Button>(R.id.add)!!;
        addButton.setOnClickListener { onAddClicked() }
        addButton.text = Localization.getInstance().getString("dynapp.default.button.add");
        addButton.setBackgroundColor(Color.WHITE)
        addButton.setTextColor(Color.BLACK)

        lengthText = findViewById(R.id.length)
        lengthText.setBackgroundColor(Color.RED)
        lengthText.setTextColor(Color.WHITE)

        helpTextView = findViewById(R.id.helptext)

        // No point exists yet, so this starts both remove and done disabled.
        updateButtons()
    }

    private fun onAddClicked() {
        // This creates the dot that appears when you add an AR point
        val sceneView = arFragment.arSceneView
        // Before the session has produced a frame there is nothing to hit-test, so the tap is
        // ignored.
        val frame = sceneView.arFrame ?: return
        val x = sight.pivotX + sight.x
        val y = sight.pivotY + sight.y
        val hitTestResults = frame.hitTest(x, y)
        // Help is shown only when there are no hits at all. Hits that are not on a plane inside
        // its polygon are ignored without feedback.
        if (hitTestResults.isEmpty()) {
            displayHelpText()
        }

        // Results are visited in order, and only the first plane hit inside the plane's polygon is
        // used.
        for (hitResult in hitTestResults) {
            val trackable = hitResult.trackable

            if (trackable is Plane && trackable.isPoseInPolygon(hitResult.hitPose)) {
                if (firstPoint == null) {
                    createFirstAnchor(hitResult, sceneView)
                } else {
                    setSecondAnchor(hitResult, sceneView)
                }
                updateButtons()
                break
            }
        }
    }

    private fun createFirstAnchor(hitResult: HitResult, sceneView: ArSceneView) {
        val anchor = hitResult.createAnchor()
        firstPoint = AnchorNode(anchor)
        firstPoint!!.setParent(sceneView.scene)
        val ball = Node()
        ball.renderable = hitRenderable
        firstPoint!!.addChild(ball)
    }

    /**
     * The first call creates the second node and shows the length label. Later calls keep the node
     * but swap in the new anchor, detaching the old one, so the second point moves. The label text
     * follows on the next frame.
     */
    private fun setSecondAnchor(hitResult: HitResult, sceneView: ArSceneView) {
        val anchor = hitResult.createAnchor()
        val secondNode = secondPoint;
        if (secondNode == null) {
            secondPoint = AnchorNode(anchor)
            secondPoint!!.setParent(sceneView.scene)
            val ball = Node()
            ball.renderable = hitRenderable
            secondPoint!!.addChild(ball)
            lengthText.visibility = View.VISIBLE
        } else {
            secondNode.anchor?.detach()
            secondNode.anchor = anchor
        }
        updateLine()
    }

    fun setLineMaterial(material: Material?) {
        lineMaterial = material
    }

    fun setHitRenderable(hitRenderable: Renderable?) {
        this.hitRenderable = hitRenderable
    }

    private fun displayHelpText() {
        helpTextView.visibility = View.VISIBLE
        // The coroutine is bound to the activity lifecycle, so it is cancelled if the activity is
        // destroyed before the 5 seconds pass.
        lifecycleScope.launch {
            delay(5000)
            helpTextView.visibility = View.GONE
        }
    }
}
