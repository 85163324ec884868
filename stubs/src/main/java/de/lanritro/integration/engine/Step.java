// Stand-in for the host server: one step of a ProcessDefinition (see there), run by X4engine.
package de.lanritro.integration.engine;

import de.lanritro.integration.adapter.annotations.AdapterOperation;
import de.lanritro.integration.adapter.annotations.AdapterParameter;
import de.lanritro.integration.adapter.annotations.AdapterParameterIdOverride;
import de.lanritro.integration.adapter.core.Adapter;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.engine.context.api.EngineContext;
import de.lanritro.integration.server.license.Reaction;
import de.lanritro.integration.server.license.RequiresLicense;
import de.lanritro.integration.util.X4XMLReaderFactory;
import de.lanritro.integration.util.exceptions.iXconException;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;
import de.lanritro.x4.server.project.ProjectExplorer;
import de.lanritro.x4.server.project.repository.RepositoryRegistry;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.namespace.QName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class Step implements Serializable {

	private static final long serialVersionUID = 1L;
	private static final Logger LOGGER = LoggerFactory.getLogger(Step.class);
	private static final Pattern PLACEHOLDER = Pattern.compile("%([A-Za-z0-9_.-]+)%");
	private static final AtomicLong ACTION_IDS = new AtomicLong();

	abstract Outcome execute(EngineContext context, X4Document input) throws Exception;

	static final class Outcome {
		final int status;
		final X4Document result;

		Outcome(int status, X4Document result) {
			this.status = status;
			this.result = result;
		}
	}

	/** Replaces each %NAME% whose value is known; leaves the others as they are. */
	static String resolve(String value, EngineContext context) {
		if (value == null) {
			return null;
		}
		Matcher matcher = PLACEHOLDER.matcher(value);
		StringBuffer resolved = new StringBuffer();
		while (matcher.find()) {
			String name = matcher.group(1);
			String replacement = context.getPlaceholders().get(name);
			if (replacement == null && "USER_ID".equals(name)) {
				replacement = context.getRoot().getUserId();
			} else if (replacement == null && "START_PROCESS".equals(name)) {
				replacement = context.getStartProcess().getProcessName();
			}
			matcher.appendReplacement(resolved, Matcher.quoteReplacement(replacement == null ? matcher.group() : replacement));
		}
		return matcher.appendTail(resolved).toString();
	}

	/** The stand-in server has no licence: the reactions Execute and Log both run the step, Log with a log line. */
	static void applyLicenceReaction(Class<?> type) {
		RequiresLicense licence = type.getAnnotation(RequiresLicense.class);
		if (licence != null && licence.violationReaction() == Reaction.Log) {
			LOGGER.warn("{} requires a licence the server does not have; it runs anyway (reaction Log)", type.getName());
		}
	}

	static final class ModuleStep extends Step {

		private static final long serialVersionUID = 1L;

		private final String label;
		private final Class<? extends X4ModuleImpl> moduleClass;
		private final LinkedHashMap<String, String> parameters;

		ModuleStep(String label, Class<? extends X4ModuleImpl> moduleClass, LinkedHashMap<String, String> parameters) {
			this.label = label;
			this.moduleClass = moduleClass;
			this.parameters = parameters;
		}

		@Override
		Outcome execute(EngineContext context, X4Document input) throws Exception {
			applyLicenceReaction(moduleClass);
			X4ModuleImpl module = moduleClass.getDeclaredConstructor().newInstance();
			module.engineCTX = context;
			module.input = input;
			module.label = label;
			module.ports = new HashMap<>(Map.of(1, new X4ModuleManager(1)));
			Map<String, Object> resolved = new LinkedHashMap<>();
			parameters.forEach((name, value) -> resolved.put(name, resolve(value, context)));
			if (!module.setParameters(resolved)) {
				throw new iXconException("Invalid parameters for module " + label);
			}
			try {
				module.executeAction();
			} finally {
				module.cleanUp();
			}
			return new Outcome(module.status, module.result);
		}
	}

	static final class AdapterStep extends Step {

		private static final long serialVersionUID = 1L;

		private final Class<? extends Adapter> adapterClass;
		private final String operation;
		private final LinkedHashMap<String, String> configuration;

		AdapterStep(Class<? extends Adapter> adapterClass, String operation, LinkedHashMap<String, String> configuration) {
			this.adapterClass = adapterClass;
			this.operation = operation;
			this.configuration = configuration;
		}

		@Override
		Outcome execute(EngineContext context, X4Document input) throws Exception {
			applyLicenceReaction(adapterClass);
			Method method = findOperation();
			Adapter adapter = adapterClass.getDeclaredConstructor().newInstance();
			Status status = new Status();
			adapter.init(status, ACTION_IDS.incrementAndGet(), projectExplorer(context));
			try {
				bind(adapter.getConfigurationBean(), context);
				Object[] arguments = method.getParameterCount() == 0 ? new Object[0]
					: new Object[] { toArgument(input, method.getParameterTypes()[0]) };
				Object returned = invoke(method, adapter, arguments);
				return new Outcome(status.getCode(), method.getReturnType() == void.class ? input : toDocument(returned));
			} finally {
				adapter.cleanup();
			}
		}

		private Method findOperation() {
			Method byPrefix = null;
			for (Method method : adapterClass.getMethods()) {
				AdapterOperation annotation = method.getAnnotation(AdapterOperation.class);
				if (annotation != null && annotation.name().equals(operation)) {
					return method;
				}
				if (method.getName().equals("do" + operation) && method.getParameterCount() <= 1) {
					byPrefix = method;
				}
			}
			if (byPrefix == null) {
				throw new IllegalArgumentException("Adapter " + adapterClass.getName() + " has no operation " + operation);
			}
			return byPrefix;
		}

		/** The view of the process's project ("<project>/..." of the workflow name) in the user's repository. */
		private static ProjectExplorer projectExplorer(EngineContext context) {
			String project = context.getWorkflowName().split("/")[0];
			return () -> RepositoryRegistry.getInstance().getRepository(context.getUserId()).getProjectExplorer(project).getProject();
		}

		private void bind(Object bean, EngineContext context) throws Exception {
			Map<String, String> values = new LinkedHashMap<>();
			for (Class<?> type = bean == null ? Object.class : bean.getClass(); type != Object.class; type = type.getSuperclass()) {
				for (Field field : type.getDeclaredFields()) {
					AdapterParameter parameter = field.getAnnotation(AdapterParameter.class);
					AdapterParameterIdOverride id = field.getAnnotation(AdapterParameterIdOverride.class);
					if (parameter != null && !parameter.defaultValue().isEmpty()) {
						values.put(id == null ? field.getName() : id.value(), parameter.defaultValue());
					}
				}
			}
			values.putAll(configuration);
			for (Map.Entry<String, String> entry : values.entrySet()) {
				Method setter = findSetter(bean, entry.getKey());
				invoke(setter, bean, convert(resolve(entry.getValue(), context), setter.getParameterTypes()[0]));
			}
		}

		private Method findSetter(Object bean, String name) {
			if (bean != null) {
				for (Method method : bean.getClass().getMethods()) {
					if (method.getName().equalsIgnoreCase("set" + name) && method.getParameterCount() == 1) {
						return method;
					}
				}
			}
			throw new IllegalArgumentException("Adapter " + adapterClass.getName() + " has no configuration parameter " + name);
		}

		private static Object convert(String value, Class<?> type) {
			boolean blank = value == null || value.trim().isEmpty();
			if (type == String.class) {
				return value;
			} else if (type == Integer.class || type == int.class) {
				return blank && type == Integer.class ? null : Integer.valueOf(value.trim());
			} else if (type == Long.class || type == long.class) {
				return blank && type == Long.class ? null : Long.valueOf(value.trim());
			} else if (type == Boolean.class || type == boolean.class) {
				return blank && type == Boolean.class ? null : Boolean.valueOf(value.trim());
			}
			throw new IllegalArgumentException("Cannot set a configuration value of type " + type.getName());
		}

		private static Object invoke(Method method, Object target, Object... arguments) throws Exception {
			try {
				return method.invoke(target, arguments);
			} catch (InvocationTargetException e) {
				if (e.getCause() instanceof Exception) {
					throw (Exception) e.getCause();
				}
				throw (Error) e.getCause();
			}
		}

		private static Object toArgument(X4Document input, Class<?> type) throws Exception {
			if (type.isAssignableFrom(X4Document.class) || input == null) {
				return input;
			}
			return JAXBContext.newInstance(type).createUnmarshaller()
				.unmarshal(X4XMLReaderFactory.createXMLInputFactory().createXMLStreamReader(input.getAsInputStream()), type).getValue();
		}

		@SuppressWarnings({ "rawtypes", "unchecked" })
		private static X4Document toDocument(Object value) throws Exception {
			if (value == null || value instanceof X4Document) {
				return (X4Document) value;
			}
			Class type = value.getClass();
			Object element = type.isAnnotationPresent(XmlRootElement.class) ? value
				: new JAXBElement(new QName(type.getSimpleName()), type, value);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			JAXBContext.newInstance(type).createMarshaller().marshal(element, out);
			return X4DocumentFactory.createX4Document(out.toByteArray(), StandardCharsets.UTF_8.name(), "application/xml");
		}
	}
}
