// Stand-in for forgespi's ModFileScanData: the classes and annotations found in a mod file, read with ASM as FML does.
package net.minecraftforge.forgespi.language;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.annotation.ElementType;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

public class ModFileScanData {
    public record ClassData(Type clazz, Type parent, Set<Type> interfaces) {}

    public record AnnotationData(Type annotationType, ElementType targetType, Type clazz, String memberName, Map<String, Object> annotationData) {}

    private final Set<ClassData> classes = new LinkedHashSet<>();
    private final List<AnnotationData> annotations = new ArrayList<>();

    public Set<ClassData> getClasses() { return classes; }

    public Set<AnnotationData> getAnnotations() { return new LinkedHashSet<>(annotations); }

    /** Scans the .class files of a folder or jar whose class names pass the filter. */
    public static ModFileScanData scan(Path root, Predicate<String> classNameFilter) {
        ModFileScanData data = new ModFileScanData();
        try {
            if (Files.isDirectory(root)) {
                try (Stream<Path> files = Files.walk(root)) {
                    for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator)
                        if (classNameFilter.test(nameOf(root.relativize(p).toString().replace('\\', '/'))))
                            data.read(Files.readAllBytes(p), classNameFilter);
                }
            } else {
                try (ZipFile zip = new ZipFile(root.toFile())) {
                    for (ZipEntry e : zip.stream().filter(e -> e.getName().endsWith(".class") && classNameFilter.test(nameOf(e.getName()))).toList())
                        try (InputStream in = zip.getInputStream(e)) { data.read(in.readAllBytes(), classNameFilter); }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return data;
    }

    private static String nameOf(String classFilePath) {
        return classFilePath.substring(0, classFilePath.length() - ".class".length()).replace('/', '.');
    }

    private void read(byte[] bytes, Predicate<String> filter) {
        ClassReader reader = new ClassReader(bytes);
        Type clazz = Type.getObjectType(reader.getClassName());
        if (reader.getClassName().equals("module-info") || !filter.test(clazz.getClassName())) return;
        reader.accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
                Set<Type> ifaces = new LinkedHashSet<>();
                for (String i : interfaces) ifaces.add(Type.getObjectType(i));
                classes.add(new ClassData(clazz, superName == null ? null : Type.getObjectType(superName), ifaces));
            }

            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                return collect(descriptor, ElementType.TYPE, clazz, clazz.getClassName());
            }

            @Override
            public FieldVisitor visitField(int access, String name, String descriptor, String signature, Object value) {
                return new FieldVisitor(Opcodes.ASM9) {
                    @Override
                    public AnnotationVisitor visitAnnotation(String desc, boolean visible) { return collect(desc, ElementType.FIELD, clazz, name); }
                };
            }

            @Override
            public MethodVisitor visitMethod(int access, String name, String descriptor, String signature, String[] exceptions) {
                return new MethodVisitor(Opcodes.ASM9) {
                    @Override
                    public AnnotationVisitor visitAnnotation(String desc, boolean visible) { return collect(desc, ElementType.METHOD, clazz, name + descriptor); }
                };
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
    }

    private AnnotationVisitor collect(String descriptor, ElementType target, Type clazz, String member) {
        Map<String, Object> values = new HashMap<>();
        annotations.add(new AnnotationData(Type.getType(descriptor), target, clazz, member, values));
        return new Values(values::put);
    }

    /** Annotation values: constants as they are, enum constants by name, arrays as lists, nested annotations as maps. */
    private static final class Values extends AnnotationVisitor {
        private final java.util.function.BiConsumer<String, Object> sink;

        Values(java.util.function.BiConsumer<String, Object> sink) {
            super(Opcodes.ASM9);
            this.sink = sink;
        }

        @Override
        public void visit(String name, Object value) { sink.accept(name, value); }

        /**
         * Keeps only the constant's name as a String; FML's scan stores an enum value as
         * ModAnnotation.EnumHolder with the enum's descriptor and the name, so code reading these
         * values sees another type.
         */
        @Override
        public void visitEnum(String name, String descriptor, String value) { sink.accept(name, value); }

        @Override
        public AnnotationVisitor visitAnnotation(String name, String descriptor) {
            Map<String, Object> nested = new HashMap<>();
            sink.accept(name, nested);
            return new Values(nested::put);
        }

        @Override
        public AnnotationVisitor visitArray(String name) {
            List<Object> list = new ArrayList<>();
            sink.accept(name, list);
            return new Values((n, v) -> list.add(v));
        }
    }
}
